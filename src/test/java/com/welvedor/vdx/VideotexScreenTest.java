/*
 * Feeds Videotex bytes to the terminal of a fresh Host in each test and reads the result back:
 * cells with CPeek, LPeek and APeek, the cursor with GetLine and GetColumn, and replies to the
 * server with sent(). Most streams place the cursor with US followed by a row byte and a column
 * byte, with row 0 as the status row and rows 1 to 24 as the page.
 */
package com.welvedor.vdx;

import static com.welvedor.vdx.Terminal.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import org.junit.jupiter.api.Test;

/** The 40-column Videotex screen, as the host feeds GenTerm. */
class VideotexScreenTest
{
    static final char BLUE_ON_RED = AT_BOLD | BLUE | (RED << 4);

    @Test
    void pageTextColoursAndPlacesAreReadBack() throws Exception
    {
        try (Host h = new Host())
        {
            // Each attribute escape after the colours is followed by one char and then its
            // cancelling escape, so invert, underline, masking and blink each mark one cell,
            // columns 6 to 9, over the blue on red set from column 2.
            h.feed("\014\037\102\103\033D\033QBlue\033]I\033\\\033ZU\033Y\033XM\033_\033HB\033I");
            assertEquals("BlueIUMB", h.term.LPeek(2, 2, 8));
            assertEquals('B', h.term.CPeek(2, 2));
            assertEquals(BLUE_ON_RED, h.term.APeek(2, 2));
            assertEquals(BLUE_ON_RED | AT_INVERT, h.term.APeek(2, 6));
            assertEquals(BLUE_ON_RED | AT_UNDER, h.term.APeek(2, 7));
            assertEquals(BLUE_ON_RED | AT_MASKED, h.term.APeek(2, 8));
            assertEquals(BLUE_ON_RED | AT_BLINK, h.term.APeek(2, 9));
            assertEquals(2, h.term.GetLine());
            // GetColumn counts from 1 while the peeks count from 0: eight chars from column 2
            // leave the cursor on cell 10, reported as 11.
            assertEquals(11, h.term.GetColumn());

            h.feed("\037\061\065X");        // US in tens and units: row 15, column 0
            assertEquals('X', h.term.CPeek(15, 0));
            assertEquals(2, h.term.GetColumn());
            h.feed("\037\131\101");         // row 25 is off the screen: dropped
            assertEquals(15, h.term.GetLine());
        }
    }

    @Test
    void doubleSizesAndMosaicsMarkTheirCells() throws Exception
    {
        try (Host h = new Host())
        {
            // Double height writes the char on row 5 and a copy marked AT_UPHALF on row 4; double
            // width puts a blank marked AT_LARGE in the next cell, so W and the double-size B take
            // two cells each and the mosaics land on columns 5 and 6.
            h.feed("\037\105\101\033MH\033NW\033OB\033L\016\177\042\017A");
            assertEquals(AT_DEFAULT | AT_HAUT, h.term.APeek(5, 0));
            assertEquals('H', h.term.CPeek(4, 0));
            assertEquals(AT_DEFAULT | AT_UPHALF, h.term.APeek(4, 0));
            assertEquals("HW B \177\"A", h.term.LPeek(5, 0, 8));
            assertEquals(AT_DEFAULT | AT_LARGE, h.term.APeek(5, 2));
            assertEquals(AT_DEFAULT | AT_LARGE | AT_HAUT, h.term.APeek(5, 4));
            assertEquals('B', h.term.CPeek(4, 3));
            assertEquals(AT_DEFAULT | AT_LARGE | AT_UPHALF, h.term.APeek(4, 4));
            assertEquals(AT_DEFAULT | AT_GRAPHIC, h.term.APeek(5, 5));
            assertEquals(0x7F, h.term.CPeek(5, 5));
            assertEquals(AT_DEFAULT | AT_GRAPHIC, h.term.APeek(5, 6));
            assertEquals(AT_DEFAULT, h.term.APeek(5, 7));

            h.feed("\037\101\101\033MZ");   // double height on row 1 stays single
            assertEquals(AT_DEFAULT, h.term.APeek(1, 0));
        }
    }

    @Test
    void controlsEraseAndMoveTheCursor() throws Exception
    {
        try (Host h = new Host())
        {
            // CAN blanks from the cursor to the end of the row but leaves the cursor on cell 2,
            // which GetColumn gives as 3.
            h.feed("\037\103\101ABCDEF\037\103\103\030");     // CAN from column 2
            assertEquals("AB    ", h.term.LPeek(3, 0, 6));
            assertEquals(3, h.term.GetColumn());
            h.feed("\037\104\101\010");                      // BS at column 0: end of the row above
            assertEquals(3, h.term.GetLine());
            assertEquals(40, h.term.GetColumn());
            h.feed("\011");                                  // HT past column 39
            assertEquals(4, h.term.GetLine());
            assertEquals(1, h.term.GetColumn());
            h.feed("\037\101\105\013");                      // VT on row 1
            assertEquals(24, h.term.GetLine());
            h.feed("\037\107\112\015");                      // CR
            assertEquals(1, h.term.GetColumn());
            h.feed("\037\110\105\037\100\101STATUS\012");     // LF on row 0 goes back
            assertEquals("STATUS", h.term.LPeek(0, 0, 6));
            // The LF returns to where the cursor was before the US to row 0: row 8, cell 4, given
            // by GetColumn as 5.
            assertEquals(8, h.term.GetLine());
            assertEquals(5, h.term.GetColumn());
            h.feed("\033A\036x");                             // RS: home, attributes reset
            assertEquals(AT_DEFAULT, h.term.APeek(1, 0));
            h.feed("\014");                                  // FF keeps the status row
            assertEquals("STATUS", h.term.LPeek(0, 0, 6));
            assertEquals("  ", h.term.LPeek(3, 0, 2));
            assertEquals(1, h.term.GetLine());
            assertEquals(1, h.term.GetColumn());
        }
    }

    @Test
    void textWrapsAtColumn40AndRow24PagesOrRolls() throws Exception
    {
        try (Host h = new Host())
        {
            // A goes on the last cell of row 3, so B wraps to row 4; C goes on the last cell of
            // row 24, where page mode wraps D to row 1.
            h.feed("\037\103\150AB\037\130\150CD");
            assertEquals('A', h.term.CPeek(3, 39));
            assertEquals('B', h.term.CPeek(4, 0));
            assertEquals('C', h.term.CPeek(24, 39));
            assertEquals('D', h.term.CPeek(1, 0));
            // With 2 set in m_StatusFct the page rolls instead: F, written past the last cell of
            // row 24, moves the page up one row, so E ends on row 23 and B on row 3.
            h.term.m_Term.m_StatusFct |= 2;
            h.feed("\037\130\150EF");
            assertEquals('E', h.term.CPeek(23, 39));
            assertEquals('F', h.term.CPeek(24, 0));
            assertEquals('B', h.term.CPeek(3, 0));
            assertEquals(24, h.term.GetLine());
        }
    }

    @Test
    void usResetsAttributesPro2RollsAndPro3IsAcknowledged() throws Exception
    {
        try (Host h = new Host())
        {
            h.feed("\033AR\037\102\101W");
            assertEquals(AT_DEFAULT, h.term.APeek(2, 0));

            // The first PRO2 sequence starts rolling, so 30 line feeds from row 1 push top off the
            // page and the cursor stops on row 24; the second stops it, and an LF on row 24 wraps
            // to row 1.
            h.feed("\014top\033:iC" + "\n".repeat(30));
            assertEquals("   ", h.term.LPeek(1, 0, 3));
            assertEquals(24, h.term.GetLine());
            h.feed("\033:jC\n");
            assertEquals(1, h.term.GetLine());

            // Three PRO3 sequences are fed and two answers are expected, and none of their bytes
            // reaches the screen: after the CR the cursor is still on cell 0.
            h.feed("\r\033;a[R\033;`[R\033;aZZ");
            assertEquals("\033;c[O\033;c[K", h.sent());
            assertEquals(1, h.term.GetColumn());
        }
    }

    @Test
    void ss2AccentsAndRepeats() throws Exception
    {
        try (Host h = new Host())
        {
            // Each SS2 group fills one cell: an accent followed by its letter composes the
            // accented letter, SS2 # and SS2 < give single symbols, and the accent before z is
            // dropped, leaving a plain z.
            h.feed("\031Be\031Aa\031Kc\031Hi\031#\031<\031Bz");
            assertEquals("\u00e9\u00e0\u00e7\u00ef\u00a3\u00bcz", h.term.LPeek(1, 0, 7));
            // REP repeats the previous char: its count bytes here give three more x after the
            // first and one more mosaic block, which keeps AT_GRAPHIC.
            h.feed("\015x\022\103\016\177\022\101\017");
            assertEquals("xxxx\177\177", h.term.LPeek(1, 0, 6));
            assertEquals(AT_DEFAULT | AT_GRAPHIC, h.term.APeek(1, 5));
        }
    }

    @Test
    void pro2SwitchesToThe80ColumnScreenAndCsiBringsItBack() throws Exception
    {
        try (Host h = new Host())
        {
            h.feed("\037\103\101old");
            assertEquals(3, h.feed("\033:2}\033[2;3HVT"));
            assertEquals("\023p", h.sent());
            assertSame(h.term.m_TermVT, h.term.GetComponent());
            assertTrue(h.term.m_Term.m_SwitchTo80);
            assertFalse(h.term.m_TermVT.TeleinfoMode);
            assertEquals("VT", h.term.LPeek(2, 2, 2));

            h.feed("\033[?{\037\102\101back");
            assertEquals("\023^", h.sent());
            assertSame(h.term.m_Term, h.term.GetComponent());
            assertEquals("back", h.term.LPeek(2, 0, 4));
            // The 40-column page is not restored on the way back: old, written on row 3 before the
            // switch, is gone.
            assertEquals("   ", h.term.LPeek(3, 0, 3));

            h.feed("\033:1}");
            assertEquals("", h.sent());
            assertTrue(h.term.m_TermVT.TeleinfoMode);
            assertEquals(2, h.term.m_TermVT.m_StatusFct);
            h.feed("\033[5;1H\033:2}AB");            // out of teleinfo, the text goes on
            assertFalse(h.term.m_TermVT.TeleinfoMode);
            assertEquals("AB", h.term.LPeek(5, 0, 2));
        }
    }

    @Test
    void keysGoOutAsMinitelFunctionKeys() throws Exception
    {
        try (Host h = new Host())
        {
            for (int key : new int[] {KeyEvent.VK_ENTER, KeyEvent.VK_PAGE_DOWN, KeyEvent.VK_PAGE_UP, KeyEvent.VK_TAB,
                                      KeyEvent.VK_BACK_SPACE, KeyEvent.VK_HOME, KeyEvent.VK_END})
                h.press(key);
            // Each key sends \023 and one letter, in press order: Enter A, Page Down H, Page Up B,
            // Tab C, Backspace G, Home F, End D.
            assertEquals("\023A\023H\023B\023C\023G\023F\023D", h.sent());
            h.press(KeyEvent.VK_A, 'a', 0);
            h.term.SetAutoCaps(true);
            h.press(KeyEvent.VK_B, 'b', 0);
            h.term.DoAction("KSommaire");
            assertEquals("aB\023F", h.sent());
        }
    }

    @Test
    void cursorPositionAndRomAreAnswered() throws Exception
    {
        try (Host h = new Host())
        {
            h.feed("\037\103\105\033a\0339{");
            assertEquals("\037\103\105\001Pv2\004", h.sent());
        }
    }

    @Test
    void resetFirstLineBlanksTheStatusRow() throws Exception
    {
        try (Host h = new Host())
        {
            h.feed("\037\100\101HELLO\012");
            h.term.resetFirstLine();
            assertEquals("     ", h.term.LPeek(0, 0, 5));
        }
    }
}
