/*
 * Decodes the 40-column Videotex byte stream into a 25-row grid of Plot cells that TerminalVT
 * paints. EmulateBuf runs a byte-at-a-time state machine whose state survives between calls, so a
 * sequence split across two buffers still completes. Plain bytes go through Control and ESC-led
 * ones through Escape, while multi-byte sequences park their first parameter in m_Param until the
 * last byte arrives. Every drawn char passes EmulateChar, which folds the current size, mosaic and
 * colour state into the cell attribute and moves the cursor with Advance and NextRow. Row 0 is the
 * status row: US is the only way in, and LF leads back to the saved place. A PRO2 switch hands the
 * rest of the buffer to the 80-column screen.
 */
package com.welvedor.vdx;

import com.welvedor.twinj.CDC;
import com.welvedor.twinj.Javelin;
import com.welvedor.twinj.Plot;
import java.awt.Component;

/**
 * The 40-column Videotex screen. It keeps TerminalVT's panel, painting, caret, keyboard, mouse
 * words, peeks, wait-at, actions and properties, and decodes the Videotex bytes itself: rows 1
 * to 24 are the page, row 0 the status row, and each cell gets TerminalVT's attribute layout.
 */
public class Terminal extends TerminalVT
{
    /**
     * ClsInit, FF, RS and every US move fall back to this value through BlankRow and ResetAttr.
     */
    static final char AT_DEFAULT = AT_BOLD | WHITE;	// white on black

    /**
     * Read by SendFromKeyboard, which shifts a to z down by 0x20 before sending.
     */
    public boolean m_AutoCaps = false;		// letters typed go out in upper case
    /**
     * Set when the PRO2 switch hands the screen over; nothing in this class clears it.
     */
    public boolean m_SwitchTo80 = false;	// the line switched to the 80-column screen

    private int m_State;				// parser state, TerminalVT's state numbers
    /**
     * Ink sits in the low three bits and paper in bits 4 to 6, as Escape writes them; AT_HAUT and
     * AT_LARGE here are requests that EmulateChar may drop at the screen edges.
     */
    private char m_Attr;				// attributes of the next char; AT_HAUT, AT_LARGE: its size
    private boolean m_bG1;				// SO: mosaic set
    private byte m_Last;				// last char drawn, for REP
    /**
     * US keeps its row here and PRO2 and PRO3 their first byte; since m_State holds one state,
     * only one of these sequences is pending at a time.
     */
    private byte m_Param;				// first byte of US, PRO2 and PRO3
    /**
     * LF restores this when the cursor leaves row 0.
     */
    private boolean m_bOldG1;			// G1 when US went to row 0

    public Terminal(Component Parent)
    {
        super(Parent);
        // The 40 by 25 size must be set before the grid is allocated and ClsInit runs, because
        // both walk m_WndHeight by m_WndWidth cells.
        m_WndWidth = 40;
        m_WndHeight = 25;
        setSizes(m_ScreenWidth, m_ScreenHeight);
        m_ScrMap = new Plot[m_WndHeight][m_WndWidth];
        for (int i = 0; i < m_WndHeight; i++)
            for (int j = 0; j < m_WndWidth; j++)
                m_ScrMap[i][j] = new Plot();
        ClsInit();
    }

    /**
     * Clears all 25 rows, the status row included, and homes to row 1, column 0; FF by contrast
     * keeps row 0.
     */
    public void ClsInit()
    {
        for (int i = 0; i < m_WndHeight; i++)
            BlankRow(i, 0, AT_DEFAULT);
        ResetAttr();
        m_State = NORM_STATE;
        m_Ligne = 1;
        m_Colon = 0;
        m_fCaret = true;
        repaint();
        VTLineState();
    }

    /**
     * Clears only the status row, leaving the cursor and the page alone.
     */
    public void resetFirstLine()
    {
        BlankRow(0, 0, AT_DEFAULT);
        repaint();
        VTLineState();
    }

    public void ChooseAttb(CDC dc, char Attrb)
    {
        // Double height for painting is taken from the AT_UPHAUT bit of the cell.
        ChooseAttb(dc, Attrb, (Attrb & AT_UPHAUT) != 0);
    }

    public void ChooseAttb(CDC dc, char Attrb, boolean bDouble)
    {
        super.ChooseAttb(dc, Attrb, bDouble);
        // Mosaic glyphs follow the AT_GRAPHIC bit that EmulateChar sets while SO is in force.
        dc.SetMosaic((Attrb & AT_GRAPHIC) != 0);
    }

    public short GetColumn()
    {
        // m_Colon is 0-based and the reported column 1-based, so column 0 reads as 1.
        return (short)(m_Colon + 1);
    }

    void SendFromKeyboard(byte c)
    {
        // Only ASCII a to z are shifted: 'q' (0x71) goes out as 'Q' (0x51).
        if (m_AutoCaps && c >= 'a' && c <= 'z')
            c -= 0x20;
        super.SendFromKeyboard(c);
    }

    // Draws c at the cursor with the current attributes, then moves the cursor on.
    int EmulateChar(byte c)
    {
        // Double height needs the row above for the upper half, and row 0 is the status row, so on
        // row 1 the char stays at normal height.
        boolean bHigh = (m_Attr & AT_HAUT) != 0 && m_Ligne > 1;
        // Double width needs a second cell; in the last column (39) the char falls back to one
        // cell.
        boolean bWide = (m_Attr & AT_LARGE) != 0 && m_Colon < m_WndWidth - 1;
        // Example: double width at column 10 with SO on keeps ink and paper, adds AT_GRAPHIC and
        // AT_LARGE, and moves the cursor to 12.
        char att = (char)((m_Attr & ~(AT_HAUT | AT_LARGE)) | (m_bG1 ? AT_GRAPHIC : 0) | (bWide ? AT_LARGE : 0));

        // REP repeats this byte, so it is kept before drawing.
        m_Last = c;
        PutCell(m_Ligne, m_Colon, c, (char)(bHigh ? att | AT_HAUT : att), bWide);
        // The upper half is written into the row above with AT_UPHALF, overwriting whatever was
        // there.
        if (bHigh)
            PutCell(m_Ligne - 1, m_Colon, c, (char)(att | AT_UPHALF), bWide);
        Advance(bWide ? 2 : 1);
        return 1;
    }

    /**
     * Returns wLen after a full pass; on the PRO2 80-column switch it returns early with the index
     * of the closing byte and skips the repaint here.
     */
    public int EmulateBuf(byte[] lpBuf, int wLen)
    {
        int i;
        for (i = 0; i < wLen; i++)
        {
            byte c = lpBuf[i];
            switch (m_State)
            {
                case ESC_STATE:
                    m_State = NORM_STATE;
                    Escape(c);
                    break;
                case VTCOUNT_STATE:			// REP count
                    m_State = NORM_STATE;
                    // The count is the low six bits: REP 0x43 draws the last char three more
                    // times, and the repeats wrap like typed chars.
                    for (int n = c & 0x3F; n > 0; n--)
                        EmulateChar(m_Last);
                    break;
                // SEP's single parameter byte is swallowed here.
                case VTSEP_STATE:
                    m_State = NORM_STATE;
                    break;
                case VTGET3BYTE_STATE:		// PRO3: on or off
                    m_Param = c;
                    m_State = VTGET2BYTE_STATE;
                    break;
                case VTGET2BYTE_STATE:		// receiver
                    // When IsValidModule yields -1 for the receiver, the emitter byte is still
                    // read but ignored.
                    m_Aigu1 = IsValidModule(c, (short)1);
                    m_State = VTGET1BYTE_STATE;
                    break;
                case VTGET1BYTE_STATE:		// emitter
                    m_State = NORM_STATE;
                    // 0x61 ('a') turns routing on and 0x60 ('`') off, the same third bytes Pinpad
                    // watches for.
                    if (m_Aigu1 != (byte)-1 && m_Param == 0x61)
                        CommonGetAigu2ON(null, c);
                    else if (m_Aigu1 != (byte)-1 && m_Param == 0x60)
                        CommonGetAigu2OFF(null, c);
                    break;
                case VTACCENT1_STATE:		// SS2
                    // Only a second byte in 0x40 to 0x4F keeps the accent pending for VTAccent2;
                    // any other byte ends SS2 after VTAccent1.
                    m_State = ((c & 0x70) == 0x40) ? VTACCENT2_STATE : NORM_STATE;
                    VTAccent1(null, c);
                    break;
                case VTACCENT2_STATE:
                    m_State = NORM_STATE;
                    VTAccent2(null, c);
                    break;
                case VTTELETELX_STATE:		// US row
                    m_Param = c;
                    m_State = VTTELETELXY_STATE;
                    break;
                case VTTELETELXY_STATE:		// US column
                    m_State = NORM_STATE;
                    MoveTo(m_Param, c);
                    break;
                case TELETELSEQ_STATE:		// PRO1
                    m_State = NORM_STATE;
                    if (c == 0x7B)
                        IdentRom();
                    break;
                case VTGOT3A_STATE:			// PRO2
                    m_Param = c;
                    m_State = VTGOT32_STATE;
                    break;
                case VTGOT32_STATE:
                    m_State = NORM_STATE;
                    if (m_Param == 0x69)
                        CommonModeStart(c);
                    else if (m_Param == 0x6A)
                        CommonModeStop(c);
                    // Only the pairs 0x31 } and 0x32 } switch screens; any other PRO2 pair stops
                    // here after start or stop.
                    if (c != 0x7D || (m_Param != 0x31 && m_Param != 0x32))
                        break;
                    if (m_Param == 0x32)
                        SendSepXX((byte)0x70);
                    TeleinfoMode = (m_Param == 0x31);
                    m_SwitchTo80 = true;
                    // The bytes after the sequence are shown on the 80-column screen.
                    byte[] pRemain = new byte[wLen - i - 1];
                    System.arraycopy(lpBuf, i + 1, pRemain, 0, wLen - i - 1);
                    ((Javelin)m_Parent).m_Term.SwitchTo80(pRemain, wLen - i - 1);
                    return i;
                default:
                    Control(c);
                    break;
            }
        }
        // Painted once per buffer rather than once per char.
        repaint();
        VTLineState();
        return i;
    }

    /**
     * Bytes 0x80 and above are negative as Java bytes, so they miss the first test and the switch
     * ignores them.
     */
    private void Control(byte c)
    {
        if (c >= 0x20)
        {
            EmulateChar(c);
            return;
        }
        switch (c)
        {
            case 0x07:
                getToolkit().beep();
                break;
            case 0x08:			// BS
                // Backspace wraps to the last column of the row above, but never from row 1 into
                // row 0.
                if (m_Colon > 0)
                    m_Colon--;
                else if (m_Ligne > 1)
                {
                    m_Ligne--;
                    m_Colon = (short)(m_WndWidth - 1);
                }
                break;
            case 0x09:			// HT
                Advance(1);
                break;
            case 0x0A:			// LF
                // Leaving row 0 restores the place, SO state and caret that MoveTo saved.
                if (m_Ligne == 0)
                {
                    m_Ligne = m_OldLine;
                    m_Colon = m_OldColn;
                    m_bG1 = m_bOldG1;
                    m_fCaret = true;
                }
                else
                    NextRow();
                break;
            case 0x0B:			// VT
                if (m_Ligne > 1)
                    m_Ligne--;
                else if (m_Ligne == 1)
                    m_Ligne = (short)(m_WndHeight - 1);
                break;
            case 0x0C:			// FF
                // FF clears rows 1 to 24 only, so the status row survives.
                for (int i = 1; i < m_WndHeight; i++)
                    BlankRow(i, 0, AT_DEFAULT);
                m_Ligne = 1;
                m_Colon = 0;
                ResetAttr();
                break;
            case 0x0D:			// CR
                m_Colon = 0;
                break;
            case 0x0E:			// SO
                m_bG1 = true;
                break;
            case 0x0F:			// SI
                m_bG1 = false;
                break;
            case 0x11:			// DC1
                m_fCaret = true;
                break;
            case 0x12:			// REP
                m_State = VTCOUNT_STATE;
                break;
            case 0x13:			// SEP
                m_State = VTSEP_STATE;
                break;
            case 0x14:			// DC4
                m_fCaret = false;
                break;
            case 0x18:			// CAN
                // CAN clears from the cursor to the end of the row, keeping the ink, paper and
                // bold of the current attributes but no other bits; the cursor stays where it is.
                BlankRow(m_Ligne, m_Colon, (char)(m_Attr & (AT_INK | AT_BOLD | AT_PAPER)));
                break;
            case 0x19:			// SS2
                m_State = VTACCENT1_STATE;
                break;
            case 0x1B:
                m_State = ESC_STATE;
                break;
            case 0x1E:			// RS
                // RS homes without clearing anything.
                m_Ligne = 1;
                m_Colon = 0;
                ResetAttr();
                break;
            case 0x1F:			// US
                m_State = VTTELETELX_STATE;
                break;
            default:			// NUL and the others
                break;
        }
    }

    private void Escape(byte c)
    {
        // Example: ESC 0x41 sets ink 1 and ESC 0x54 sets paper 4 in bits 4 to 6, each leaving the
        // other colour as it was.
        if (c >= 0x40 && c <= 0x47)
            m_Attr = (char)((m_Attr & ~AT_INK) | (c & 7));
        else if (c >= 0x50 && c <= 0x57)
            m_Attr = (char)((m_Attr & ~AT_PAPER) | ((c & 7) << 4));
        else switch (c)
        {
            case 0x48: m_Attr |= AT_BLINK; break;
            case 0x49: m_Attr &= ~AT_BLINK; break;
            // The size codes 0x4C to 0x4F set or clear AT_HAUT and AT_LARGE together, so each one
            // replaces the previous size.
            case 0x4C: m_Attr &= ~(AT_HAUT | AT_LARGE); break;
            case 0x4D: m_Attr = (char)((m_Attr & ~AT_LARGE) | AT_HAUT); break;
            case 0x4E: m_Attr = (char)((m_Attr & ~AT_HAUT) | AT_LARGE); break;
            case 0x4F: m_Attr |= AT_HAUT | AT_LARGE; break;
            case 0x58: m_Attr |= AT_MASKED; break;
            case 0x5F: m_Attr &= ~AT_MASKED; break;
            case 0x59: m_Attr &= ~AT_UNDER; break;
            case 0x5A: m_Attr |= AT_UNDER; break;
            case 0x5C: m_Attr &= ~AT_INVERT; break;
            case 0x5D: m_Attr |= AT_INVERT; break;
            case 0x39: m_State = TELETELSEQ_STATE; break;	// PRO1
            case 0x3A: m_State = VTGOT3A_STATE; break;		// PRO2
            case 0x3B: m_State = VTGET3BYTE_STATE; break;	// PRO3
            case 0x61:		// cursor position request
                // The reply is US, row, column, with 0x40 added and the column made 1-based: row
                // 3, column 4 answers 0x1F 0x43 0x45.
                byte[] buf = {0x1F, (byte)(0x40 + m_Ligne), (byte)(0x40 + m_Colon + 1)};
                ((Javelin)m_Parent).Write(buf, 3);
                break;
            default:
                break;
        }
    }

    /**
     * Row and column come from the low six bits, the column being 1-based: US 0x42 0x41 is row 2,
     * column 0.
     */
    private void MoveTo(byte r, byte c)
    {
        int row = r & 0x3F;
        int col = (c & 0x3F) - 1;
        // A first byte from 0x30 to 0x32 is the two-digit decimal form: '1' '2' goes to row 12,
        // column 0.
        if (r >= 0x30 && r <= 0x32)
        {
            row = (r & 3) * 10 + (c & 0x0F);
            col = 0;
        }
        // A place off the screen drops the sequence, as TerminalVT does.
        if (row >= m_WndHeight || col < 0 || col >= m_WndWidth)
            return;
        // Entering row 0 from the page saves the page place and SO, and hides the caret; a second
        // US to row 0 keeps the first save.
        if (row == 0 && m_Ligne != 0)
        {
            m_OldLine = m_Ligne;
            m_OldColn = m_Colon;
            m_bOldG1 = m_bG1;
            m_bG1 = false;
            m_fCaret = false;
        }
        m_Ligne = (short)row;
        m_Colon = (short)col;
        // Every US move resets colours, size and SO to the defaults.
        ResetAttr();
    }

    // PRO2 start / stop: 0x43 turns the roll mode on / off.
    void CommonModeStart(byte ch)
    {
        // Bit 0x02 of m_StatusFct is what NextRow reads to choose scrolling over a return to row
        // 1.
        if (ch == 0x43)
            m_StatusFct |= 0x02;
    }

    void CommonModeStop(byte ch)
    {
        if (ch == 0x43)
            m_StatusFct &= ~0x02;
    }

    /**
     * Example: at column 38 a double-width char moves the cursor by 2 to 40, which wraps to column
     * 0 of the next row.
     */
    private void Advance(int n)
    {
        m_Colon += n;
        if (m_Colon >= m_WndWidth)
        {
            m_Colon = 0;
            NextRow();
        }
    }

    private void NextRow()
    {
        // Past row 24 in roll mode, rows 2 to 24 move up one, row 24 is blanked and row 0 is
        // untouched; without roll mode the cursor returns to row 1 and nothing moves.
        if (m_Ligne < m_WndHeight - 1)
            m_Ligne++;
        else if ((m_StatusFct & 0x02) != 0)
        {
            for (int i = 1; i < m_WndHeight - 1; i++)
                for (int j = 0; j < m_WndWidth; j++)
                {
                    m_ScrMap[i][j].Car = m_ScrMap[i + 1][j].Car;
                    m_ScrMap[i][j].Att = m_ScrMap[i + 1][j].Att;
                }
            BlankRow(m_WndHeight - 1, 0, AT_DEFAULT);
        }
        else
            m_Ligne = 1;
    }

    /**
     * The second cell of a wide char is a space with the same attributes; callers ask for it only
     * when col + 1 is inside the row.
     */
    private void PutCell(int l, int col, byte c, char att, boolean bWide)
    {
        m_ScrMap[l][col].Car = c;
        m_ScrMap[l][col].Att = att;
        if (bWide)
        {
            m_ScrMap[l][col + 1].Car = ' ';
            m_ScrMap[l][col + 1].Att = att;
        }
    }

    /**
     * Blanks row l from column from to the end of the row.
     */
    private void BlankRow(int l, int from, char att)
    {
        for (int j = from; j < m_WndWidth; j++)
        {
            m_ScrMap[l][j].Car = ' ';
            m_ScrMap[l][j].Att = att;
        }
    }

    private void ResetAttr()
    {
        // Also turns SO off, so mosaic mode never outlives a reset.
        m_Attr = AT_DEFAULT;
        m_bG1 = false;
    }
}
