/*
 * Drives the 80-column mixed screen through a real Host: each test switches to it with the PRO2
 * sequence, feeds ANSI and VT52 bytes straight into the terminal, then checks cells with LPeek,
 * CPeek and APeek. Whatever went back to the line is read with sent(), which also drains it for
 * the next check. The helpers build the starting screen state, and traced captures standard error
 * for the cases whose only effect is printing. Sequences take 1-based columns while the peeks take
 * 0-based ones.
 */
package com.welvedor.vdx;

import static com.welvedor.vdx.TerminalVT.*;
import static org.junit.jupiter.api.Assertions.*;

import com.welvedor.twinj.Observation;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The 80-column mixed screen, reached by the PRO2 switch as the line sends it. */
class MixedScreenTest
{
    /**
     * Feeds ESC : 2 }, the PRO2 pair 0x32 0x7D that Terminal answers with SEP 0x70 before the
     * handover; checking sent() here also empties the line for the test.
     */
    static Host mixed(String... props) throws Exception
    {
        Host h = new Host(props);
        h.feed("\033:2}");
        assertEquals("\023p", h.sent());
        return h;
    }

    /**
     * Enters VT52 mode with ESC [?2l and goes back to ANSI with ESC <; in tests built this way,
     * ESC [n;1H lands on row index n-1, one less than after mixed() alone.
     */
    static Host vt100() throws Exception
    {
        Host h = mixed();
        h.feed("\033[?2l\033<");
        return h;
    }

    /**
     * System.err is restored in finally so a failing runnable cannot leave the capture in place;
     * the stream autoflushes, so everything printed is already in out.
     */
    static String traced(Runnable r)
    {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try
        {
            r.run();
        }
        finally
        {
            System.setErr(err);
        }
        return out.toString();
    }

    /**
     * ABCDEF fills columns 4 to 9, leaving the cursor at 10; four left is 6, and ESC [K blanks
     * from there, leaving AB and four spaces. Up one and right two then puts the cursor on row 2
     * at 0-based column 8, reported as 9.
     */
    @Test
    void cursorMovesAndErases() throws Exception
    {
        try (Host h = mixed())
        {
            h.feed("\033[3;5HABCDEF\033[4D\033[K");
            assertEquals("AB    ", h.term.LPeek(3, 4, 6));
            h.feed("\033[A\033[2C");
            assertEquals(2, h.term.GetLine());
            assertEquals(9, h.term.GetColumn());
            h.feed("\033[2J");
            assertEquals("  ", h.term.LPeek(3, 4, 2));
            assertEquals(1, h.term.GetLine());
            // US 0x40 0x41 goes to the status row; the first LF returns to row 5, column 2, saved
            // from ESC [5;3H, and the second moves down to row 6.
            h.feed("\033[5;3H\037\100\101S\n\nX");      // LF from row 0 goes back, the next one down
            assertEquals('S', h.term.CPeek(0, 1));
            assertEquals('X', h.term.CPeek(6, 2));
        }
    }

    /**
     * Bold, red ink and blue paper land in one attribute; 7 adds inverse to it, and 0 clears both
     * bold and inverse before Z.
     */
    @Test
    void sgrSetsColoursBoldAndInverse() throws Exception
    {
        try (Host h = mixed())
        {
            h.feed("\033[4;1H\033[1;31;44mX\033[7mY\033[0mZ");
            char bold = AT_BOLD | RED | (BLUE << 4);
            assertEquals(bold, h.term.APeek(4, 0));
            assertEquals(bold | AT_INVERT, h.term.APeek(4, 1));
            assertEquals(0, h.term.APeek(4, 2) & (AT_BOLD | AT_INVERT));
        }
    }

    /**
     * Rows 5 to 7 of the region hold A, B and C; an LF on the region bottom scrolls only the
     * region, so O above it stays. A reverse index on the region top then scrolls it down,
     * blanking its first row.
     */
    @Test
    void scrollRegionScrollsUpAndDown() throws Exception
    {
        try (Host h = vt100())
        {
            h.feed("\033[4;1HO\033[5;7r\033[5;1HA\033[6;1HB\033[7;1HC\n");
            assertEquals("OBC ", "" + h.term.CPeek(3, 0) + h.term.CPeek(4, 0) + h.term.CPeek(5, 0) + h.term.CPeek(6, 0));
            h.feed("\033[5;1H\033M");
            assertEquals(" BC", "" + h.term.CPeek(4, 0) + h.term.CPeek(5, 0) + h.term.CPeek(6, 0));
            assertEquals('O', h.term.CPeek(3, 0));
        }
    }

    /**
     * ESC #6 makes the row double width: each char covers two cells, so LPeek reads it twice, and
     * column 79 carries AT_LARGE.
     */
    @Test
    void doubleWidthLine() throws Exception
    {
        try (Host h = vt100())
        {
            h.feed("\033[2;1HAB\033#6");
            assertEquals("AABB", h.term.LPeek(1, 0, 4));
            assertEquals(AT_LARGE, h.term.APeek(1, 79) & AT_LARGE);
        }
    }

    /**
     * Inserting two blanks at column 2 pushes BCDE right; deleting one pulls it back with a blank
     * at the end; inserting a line moves row 3 down to row 4, and deleting the line brings it
     * back.
     */
    @Test
    void insertAndDeleteCharsAndLines() throws Exception
    {
        try (Host h = mixed())
        {
            h.feed("\033[3;1HABCDE\033[3;2H\033[2@");
            assertEquals("A  BCDE", h.term.LPeek(3, 0, 7));
            h.feed("\033[P");
            assertEquals("A BCDE ", h.term.LPeek(3, 0, 7));
            h.feed("\033[L");
            assertEquals("       ", h.term.LPeek(3, 0, 7));
            assertEquals("A BCDE ", h.term.LPeek(4, 0, 7));
            h.feed("\033[M");
            assertEquals("A BCDE ", h.term.LPeek(3, 0, 7));
        }
    }

    /**
     * ESC Y takes the row and column offset by 0x20, so 0x20 0x25 is row 0, column 5; ESC B goes
     * down and ESC D left, putting Y under X.
     */
    @Test
    void vt52ModeAndBackToAnsi() throws Exception
    {
        try (Host h = mixed())
        {
            h.feed("\033[?2l\033Y\040\045X\033B\033DY\033Z");
            assertEquals('X', h.term.CPeek(0, 5));
            assertEquals('Y', h.term.CPeek(1, 5));
            assertEquals("\033Z", h.sent());
            h.feed("\033<\033[c");
            assertEquals("\033[?6c", h.sent());
        }
    }

    /**
     * REP's count is the low six bits of its parameter, so 0x43 repeats x three times. Without
     * autowrap the repeats stop at column 79 and Q overwrites that cell; with ESC [?7h the last
     * two y wrap to row 8 and Q follows them.
     */
    @Test
    void repRepeatsTheLastChar() throws Exception
    {
        try (Host h = mixed())
        {
            h.feed("\033[5;1Hx\022\103");
            assertEquals("xxxx ", h.term.LPeek(5, 0, 5));
            h.feed("\033[6;79Hx\022\103Q\033[AZ");       // up to the right edge, no wrap
            assertEquals("xQ", h.term.LPeek(6, 78, 2));
            assertEquals('Z', h.term.CPeek(5, 79));
            h.feed("\033[?7h\033[7;79Hy\022\103Q");     // with wrap
            assertEquals("yy", h.term.LPeek(7, 78, 2));
            assertEquals("yyQ", h.term.LPeek(8, 0, 3));
        }
    }

    /**
     * The status, cursor-position and PRO1 identity requests are each answered on the line in the
     * order they were fed, and after vt100() the position report is the same.
     */
    @Test
    void reportsAreWrittenToTheHost() throws Exception
    {
        try (Host h = mixed())
        {
            h.feed("\033[5n\033[3;5H\033[6n\0339{\037 @");
            assertEquals("\033[0n\033[3;5R\001Pv2\004\037 R2E3D@\r", h.sent());
        }
        try (Host h = vt100())
        {
            h.feed("\033[3;5H\033[6n");
            assertEquals("\033[3;5R", h.sent());
        }
    }

    /**
     * The kenter property maps Enter to CR. handleKeybConf binds KSuite to F2, pressed here with
     * Shift, and both the key press and DoAction send its code, hence two of them.
     */
    @Test
    void keysGoOutAsTheTablesMapThem() throws Exception
    {
        try (Host h = mixed("kenter=\r"))
        {
            for (int key : new int[] {KeyEvent.VK_ENTER, KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_RIGHT, KeyEvent.VK_LEFT,
                                      KeyEvent.VK_PAGE_UP, KeyEvent.VK_PAGE_DOWN, KeyEvent.VK_F1, KeyEvent.VK_F12})
                h.press(key);
            h.press(KeyEvent.VK_Q, 'q', 0);
            assertEquals("\r\023B\023H\023E\023G\023B\023H\033[M\033[Xq", h.sent());

            h.term.handleKeybConf("KSuite", "VK_F2,1,0,0");
            h.press(KeyEvent.VK_F2, KeyEvent.CHAR_UNDEFINED, KeyEvent.SHIFT_DOWN_MASK);
            assertEquals("KEnvoi", h.term.FindActionName(new KeyEvent(h.term.GetComponent(), 0, 0, 0, KeyEvent.VK_ENTER, '\n')));
            h.term.DoAction("KSuite");
            assertEquals("\023H\023H", h.sent());
        }
    }

    /**
     * One click on Suite sends its function-key code, while one click on a link only prints the
     * link to standard error. A double click on a plain word sends the word followed by 0x13 0x41,
     * and a word filling all 80 columns is sent whole. A click on the C in the status row at
     * column 76 sends nothing and leaves the connection flag off.
     */
    @Test
    void clickedWordsAreSentOrActedOn() throws Exception
    {
        try (Host h = mixed())
        {
            h.feed("\033[5;1HSuite http://example.org mot");
            h.click(5, 2, 1);
            assertEquals("\023H", h.sent());
            assertTrue(traced(() -> h.click(5, 8, 1)).contains("http://example.org"));
            h.click(5, 27, 2);
            assertEquals("mot\023A", h.sent());
            h.feed("\033[6;1H" + "0123456789".repeat(8));    // a word as wide as the row
            h.click(6, 3, 1);
            assertEquals("0123456789".repeat(8), h.sent());

            h.term.CPoke(0, 76, 'C');
            h.click(0, 76, 1);
            assertFalse(h.term.GetfCommOpCl());
            assertEquals("", h.sent());
        }
    }

    /**
     * The wait-at entry for row 6, column 2 matches only once Ready is drawn there. CPoke changes
     * the char but keeps its bold attribute, and the cursor stays after Ready, at 1-based column
     * 8.
     */
    @Test
    void scriptsReadAndPokeTheScreen() throws Exception
    {
        try (Host h = mixed())
        {
            Observation ob = new Observation(6, 2, "Ready");
            h.term.GetWaitAtList().add(ob);
            assertNull(h.term.CheckForWaitAtDone());
            h.feed("\033[6;3H\033[1mReady");
            assertSame(ob, h.term.CheckForWaitAtDone());
            assertEquals(6, h.term.GetLine());
            assertEquals(8, h.term.GetColumn());
            h.term.CPoke(6, 2, 'S');
            assertEquals("Seady", h.term.LPeek(6, 2, 5));
            assertEquals('S', h.term.CPeek(6, 2));
            assertEquals(AT_BOLD | WHITE, h.term.APeek(6, 2));
        }
    }

    /**
     * The colour getters return the value with a full alpha byte, so 0x123456 reads back as
     * 0xff123456.
     */
    @Test
    void coloursCaretAndDisplaySettings() throws Exception
    {
        try (Host h = mixed())
        {
            h.term.SetRgbWhite(0x123456);
            h.term.SetRgbMagenta(0x654321);
            h.term.SetRgbRed(0x111111);
            assertEquals(0xff123456, h.term.GetRgbWhite());
            assertEquals(0xff654321, h.term.GetRgbMagenta());
            assertEquals(0xff111111, h.term.GetRgbRed());
            h.term.SetbGrayScale(true);
            assertTrue(h.term.GetbGrayScale());

            h.term.focusGained(null);
            assertTrue(h.term.GetHasFocus());
            assertTrue(h.term.resizeCaret(1));

            h.term.SetDisplayStrategy(2);
            h.term.SetDisplayZoom(150);
            assertEquals(2, h.term.GetDisplayStrategy());
            assertEquals(150, h.term.GetDisplayZoom());
        }
    }

    /**
     * Bytes between the print start and end sequences go to the RawPrinter file instead of the
     * screen, which takes bytes again after the end sequence, as A on row 1 shows. After the
     * second job the file holds only that job's text.
     */
    @Test
    void printerGetsTheBytesBetweenTheSequences(@TempDir Path dir) throws Exception
    {
        Path printer = dir.resolve("printer");
        try (Host h = mixed("RawPrinter=" + printer))
        {
            h.feed("\0335Tfirst page\0335xR\033[1;1HA");
            assertEquals("first page", Files.readString(printer));
            assertEquals('A', h.term.CPeek(1, 0));
            h.feed("\0335xLsecond\0336T page\0335xR");
            assertEquals("second page", Files.readString(printer));
        }
    }

    /**
     * The service page sends ServiceCode followed by 0x13 0x41 the first time only; a page with
     * another code prints its tariff line to standard error.
     */
    @Test
    void servicePageSendsTheServiceCodeOnce() throws Exception
    {
        try (Host h = mixed("ServiceCode=SVC"))
        {
            h.feed("\033 !!0");
            assertEquals("SVC\023A", h.sent());
            h.feed("\033 !!0");
            assertEquals("", h.sent());
            assertTrue(traced(() -> h.feed("\033!\"#0")).contains("Tarif Teletel t23"));
        }
    }
}
