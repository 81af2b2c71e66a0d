package com.welvedor.vdx;

import com.welvedor.twinj.CDC;
import com.welvedor.twinj.Caret;
import com.welvedor.twinj.Javelin;
import com.welvedor.twinj.Plot;
import com.welvedor.twinj.TWinFontVT;
import java.awt.Component;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Terminal screen panel. It runs received bytes through the m_State machine into the cell map
 * m_ScrMap ([line][column]), draws them, and turns keystrokes into bytes written through the
 * parent, which must be a Javelin.
 */
public class TerminalVT extends Panel implements FocusListener, KeyListener {

	/*
	 * 		Member VaRiaBLes
	 */
	private Component 	m_Parent		= null;	// Parent Javelin
	public Plot[][]	    m_ScrMap 		= null;
	public  Caret 		m_Caret			= null;
	public boolean 		m_fCaret;
	public boolean		m_bExistCaret;
    public boolean		m_bCaretHidden;
	public  short 		m_ChrHeight,
  						m_ChrWidth,
  						m_WndHeight,
  						m_WndWidth;
	public  int 		m_ScreenWidth,
						m_ScreenHeight;
	public 	short 		m_Ligne,
						m_Colon;
	private char 		m_CurAttb,
						m_Ink,
						m_Paper,
						m_X64Attb;
	private boolean 	m_fWrap;
	private boolean 	m_fVT52,
		        		m_bPrevDcnx;		// flag prevent double dcnx
	private short  		m_OldLine,
				   		m_OldColn;
	private char   		m_OldShift,
				   		m_fPAD;
	public boolean m_fCommOpCl;				// Communication en cours
	private byte   		m_wDontDisplay;
	private char   		m_LastChar;
	private char   		m_State;
	private short  		m_HomeLine;
	private short[]		m_value;
	private byte[]		m_prefix;
	private int 		m_ParmNum,
						m_CharNo;
	private byte[]		m_ParmBuff;
	private boolean		m_fInsertOn;
	public boolean		m_bCapGeminiIAN,
						m_bCapGeminiTAR;
	public char 		m_EmulId;

	public char				m_szToDraw[];
	public int 				m_ToDraw;		// Caracteres à afficher
	public TWinFontVT 		m_Font;			// Classe contenant les polices
	public boolean 			m_bSwitchTo40 = false;		// switch en Videotex

	void SendSepXX(byte c) {
		byte[] buf = new byte[8];

		// m_fPAD picks the framing of a function key: 1 sends key + CR, 2 sends ESC and two
		// encoded nibbles, anything else sends SEP (0x13) + key. The trailing zero bytes are
		// outside the count passed to Write.
		switch( m_fPAD ) {
		case 1 : // key followed by CR
			buf[0] = c ;
			buf[1] = 13 ;
			buf[2] = 0 ;
			((Javelin)m_Parent).Write(buf,2) ;
			break ;
		case 2 : // ESC-encoded key on 3 chars
			buf[0] = 27 ;
			// 005 and 0057 are octal literals, 5 and 47, so a low nibble of 5 is sent as '/'
			// instead of 0x25. Example: 'F' (0x46) gives ESC, '&' (6 | 0x20), '4' (4 | 0x30).
			if ((c & 0x000F) == 005) buf[1] = 0057 ;
			else buf[1] = (byte)((c & 0x000F) | 0x0020) ;
			buf[2] = (byte)(((c & 0x00F0) >> 4) | 0x0030) ;
			buf[3] = 13 ;
			buf[4] = 0 ;
			((Javelin)m_Parent).Write(buf,3) ;
			break ;
		default : // SEP (0x13) followed by the key
			buf[0] = 19 ;
			buf[1] = c ;
			buf[2] = 0 ;
			((Javelin)m_Parent).Write(buf,2) ;
			break ;
		}
	}
	void SendKey(byte c ) {
		if( m_fCommOpCl )
		{
			SendSepXX(c) ;
            m_bPrevDcnx = false;
		}
	}

	void CnxFin() {
		byte[]	buf = new byte[8];

		((Javelin)m_Parent).m_CaptFile.CaptureFrame();	// Reception des dernières trames
		// Exactly one of the IAN/TAR flags set, or m_3622 off, ends in a real disconnect.
		// Otherwise TAR is cleared and "**" is written, followed by 'F', which SendKey sends only
		// while m_fCommOpCl is set.
		if( (m_bCapGeminiIAN && !m_bCapGeminiTAR)
				|| (!m_bCapGeminiIAN && m_bCapGeminiTAR)
				|| ( ! ((Javelin)m_Parent).m_3622 ) )
		{	m_bCapGeminiTAR = m_bCapGeminiIAN = false;
			((Javelin)m_Parent).disconnect();
		}
		else
		{	m_bCapGeminiTAR = false;
			buf[0] = '*' ; buf[1] = '*' ;
			((Javelin)m_Parent).Write(buf,2) ;
			SendKey((byte)'F') ;
		}
	}

	/*
	 * 	Nom 		: 	SendDown
	 * 	Description : 	envoie la touche frappée
	 * 	Entrée 		: 	code touche, évènement clavier
     */
	public void SendDown(int key, KeyEvent event)
	{
		char c;

		// On WinCE the key code stands in for the key char. Either way, anything outside ' '..0x7F
		// becomes 0xFFFF and is never sent.
		if( event != null ) {
			if( ((Javelin)m_Parent).m_Term.bIsWinCE ) {
				c = (char) event.getKeyCode();
				if( c < ' ' || c > 0x7F ) c = 0xFFFF;
			}
			else {
				c = event.getKeyChar();
				if( c < ' ' || c > 0x7F ) c = 0xFFFF;
			}
		}
		else
			c = (char) key;

		switch( key ) {
		case 8 : case 37 :	// Backspace, flèche gauche
			// These cases read the event, so a null event is only allowed with 0xF003 or a key
			// that falls to default.
			if( ! ConfigurableKbd(event.getKeyCode(), event.isControlDown(), event.isShiftDown()) )
				SendCorrectionOrBackspace();
			break;
		case 9 :	// Tab
			if( ! ConfigurableKbd(event.getKeyCode(), event.isControlDown(), event.isShiftDown()) )
				SendKey((byte)'C');
			break;
		case 10 : case 13 :	// Entrée
			if( ! ConfigurableKbd(event.getKeyCode(), event.isControlDown(), event.isShiftDown()) )
				SendEnvoiOrReturn();
			break;
		case 27 :	// Echap
			break;
		case 33 : case 38 :	// Page préc., flèche haut
			if( ! ConfigurableKbd(event.getKeyCode(), event.isControlDown(), event.isShiftDown()) )
				SendKey((byte)'B');
			break;
		case 34 : case 40 :	// Page suiv., flèche bas
			if( ! ConfigurableKbd(event.getKeyCode(), event.isControlDown(), event.isShiftDown()) )
				SendKey((byte)'H');
			break;
		case 35 :	// Fin
			if( ! ConfigurableKbd(event.getKeyCode(), event.isControlDown(), event.isShiftDown()) )
				SendKey((byte)'D');
			break;
		case 36 :	// Début
			if( ! ConfigurableKbd(event.getKeyCode(), event.isControlDown(), event.isShiftDown()) )
				SendKey((byte)'F');
			break;
		case 39 : case 127 :	// flèche droite, Suppr
			if( ! ConfigurableKbd(event.getKeyCode(), event.isControlDown(), event.isShiftDown()) )
				SendKey((byte)'E');
			break;
		case 155 :	// Inser
			if( ! ConfigurableKbd(event.getKeyCode(), event.isControlDown(), event.isShiftDown()) )
				SendKey((byte)'2');
			break;
		case 0xF003 :	// fin de connexion
			CnxFin();
			break;
		default :
			if( c != KeyEvent.CHAR_UNDEFINED && c != 0xFFFF )
				SendFromKeyboard((byte)c);
			break;
		}
	}

	public void FlushDisplay(CDC dc, int c, int l)
	{
        // The whole pending run is drawn from cell (c, l) with the attribute of that first cell. A
        // run must therefore be flushed before the cursor jumps elsewhere.
        if( m_ToDraw != 0 ) {
            char Attrb = m_ScrMap[l][c].Att;

            final boolean bHaut = (Attrb & 0x100) != 0;
            ChooseAttb(dc, Attrb, false);
            // Double height (0x100) draws from the row above and clips to row l, so only the part
            // falling in row l shows here. The clip is twice the run width to leave room for
            // double-width glyphs, and the previous clip is restored afterwards.
            if( (Attrb & 0x100) != 0 ) {
                // Double hauteur : l'écriture commence à la ligne précédente
                Rectangle rc = dc.getClipRect();
                dc.clipRect(c * m_ChrWidth, l * m_ChrHeight, m_ToDraw * 2 * m_ChrWidth, m_ChrHeight);
                dc.TextOut(this, c * m_ChrWidth, (l - 1) * m_ChrHeight, m_szToDraw, m_ToDraw);
                dc.setClip(rc.x, rc.y, rc.width, rc.height);
            } else if( (Attrb & 0x2000) != 0 ) {
                Rectangle rc = dc.getClipRect();
                dc.clipRect(c * m_ChrWidth, l * m_ChrHeight, m_ToDraw * 2 * m_ChrWidth, m_ChrHeight);
                dc.TextOut(this, c * m_ChrWidth, l * m_ChrHeight, m_szToDraw, m_ToDraw);
                dc.setClip(rc.x, rc.y, rc.width, rc.height);
            }
            else
                dc.TextOut(this, c * m_ChrWidth, l * m_ChrHeight, m_szToDraw, m_ToDraw);
        }

		// Reset even when nothing was drawn, so the next run starts empty.
		m_ToDraw = 0 ;
	}

	int EmulateChar(byte c) {
		// The cell size is the screen size divided by the window size in characters; 640 / 80
		// gives 8 pixels.
		CDC pDC = new CDC( getGraphics(), m_Font,
						(short)(m_ScreenWidth / m_WndWidth),
						(short)(m_ScreenHeight/ m_WndHeight),
						((Javelin)m_Parent).m_Term );

		GetColors( pDC, m_Ink, m_Paper, m_CurAttb );

		short Colon = m_Colon, Ligne = m_Ligne, Count = 0;

		// Bit 0x02 of m_X64Attb forces the high bit of every received byte.
		if ((m_X64Attb & 0x02)!=0) c|=0x80; // Force bit 8

        // save the last char received
        m_LastChar = (char) c;

        // update plot
        m_ScrMap[m_Ligne][m_Colon].Car = LocalToISO(Translate(c));
        // Only bits 0x2000, 0x0200 and 0x0100 of the cell survive, and 0xFCFF strips 0x0100 and
        // 0x0200 from m_CurAttb. Those two flags therefore always come from the cell, never from
        // the current attribute.
        m_ScrMap[m_Ligne][m_Colon].Att &= 0x2300;
        m_ScrMap[m_Ligne][m_Colon].Att |= m_CurAttb & 0xFCFF;
        Count++;

        m_szToDraw[m_ToDraw++] = (char) m_ScrMap[m_Ligne][m_Colon].Car;
        m_Colon += 1;
        if( m_Colon >= m_WndWidth)
            m_Colon = m_WndWidth; /*		Column not longer than screen's one      */

        FlushDisplay(pDC, Colon, Ligne);
        pDC.dispose();

		return 1;
	}

	public void DefaultEmulateBuf(CDC pDC, byte c, short Ligne, short Colon, short Count)
	{
		if ( (m_X64Attb & 0x02)!=0)
			c|=0x80; // Force bit 8

        // save the last char received
        m_LastChar = (char) c;

        if ( m_EmulId == 2 && c > 127 && c < 161 ) {
            VT220Cntrl( pDC, (char)c, Ligne,Colon,Count ) ;
            return;
        }

        // insert char if needed
        if (m_fInsertOn)
            VT100InsertChar(pDC, (short) m_ToDraw);

        // update plot
		m_ScrMap[m_Ligne][m_Colon].Car = LocalToISO(Translate(c));
		// Same masking as in EmulateChar: the cell keeps its own 0x0100, 0x0200 and 0x2000 bits.
		m_ScrMap[m_Ligne][m_Colon].Att &= 0x2300;
		m_ScrMap[m_Ligne][m_Colon].Att |= m_CurAttb & 0xFCFF;
		Count++;

        m_szToDraw[m_ToDraw++] = (char) m_ScrMap[m_Ligne][m_Colon].Car;
		boolean bDouble = (m_ScrMap[m_Ligne][m_Colon].Att & 0x200) != 0;

        // A double-width char takes two cells. The next cell is blanked, and masking with 0x0C77
        // drops its 0x0100, 0x0200 and 0x2000 bits, among others.
        if (bDouble) {
            m_ScrMap[m_Ligne][m_Colon + 1].Car = ' ';
            m_ScrMap[m_Ligne][m_Colon + 1].Att &= 0x0C77;
        }
        m_Colon += bDouble ? 2 : 1;
		// At the right edge the run is flushed first, because FlushDisplay draws from the run's
		// start. Without wrap the cursor is pinned on the last cell, or on the last two for a
		// double-width char (78 with width 80), so later chars overwrite it.
		if( m_Colon >= m_WndWidth )
		{
            FlushDisplay(pDC,Colon,Ligne) ;
			if( m_fWrap )
			{
                Cr();
				LineFeed( pDC );
            }
            else
                m_Colon = (short)(m_WndWidth - (bDouble ? 2 : 1));

			Colon = m_Colon ;
            Ligne = m_Ligne ;
		}
	}

	public int EmulateBuf(byte[] lpBuf, int wLen) {
		int i = 0;
		byte c ;
		// The caret stays hidden while drawing and is shown again at the end only if m_fCaret is
		// set.
		if( m_bExistCaret && ! m_bCaretHidden ) {
			m_Caret.hide() ;
			m_bCaretHidden = true ;
		}

		CDC pDC = new CDC(getGraphics(), m_Font,
						  (short)(m_ScreenWidth / m_WndWidth),
						  (short)(m_ScreenHeight / m_WndHeight),
						  ((Javelin)m_Parent).m_Term);
		// FlushDisplay and the caret position use these cell sizes, so they are refreshed before
		// any drawing.
		m_ChrWidth = pDC.m_ChrWidth ;
		m_ChrHeight = pDC.m_ChrHeight ;

		// Get Write Colors
		GetColors( pDC, m_Ink, m_Paper, m_CurAttb );

		pDC.SetBkMode( true );

		// Colon and Ligne mark where the pending run starts. After every cursor move they are
		// reloaded from m_Colon and m_Ligne, so the next flush draws at the new place.
		short Colon = m_Colon, Ligne = m_Ligne, Count = 0 ;

		for ( i=0; i<wLen; i++) {
			c = lpBuf[i] ;

			if( CheckPrintXparency(c) )
				continue ;

            // With m_EmulId 3 and suppression on, bytes are swallowed until ESC / ? or ESC % @
            // arrives. Any mismatch after ESC goes back to waiting for ESC.
            if( m_wDontDisplay != 0 && m_EmulId == 3 ) {
                switch( m_wDontDisplay ) {
                    case 1 :
                        m_wDontDisplay = (c==0x1b ? (byte) 2 : (byte) 1);
                        continue;
                    case 2 :
                        if( c==47 ) m_wDontDisplay = 3 ;
                        else if( c== '%' ) m_wDontDisplay = 4 ;
                        else m_wDontDisplay = 1 ;
                        continue;
                    case 3 :
                        m_wDontDisplay = (c==63 ? (byte) 0 : (byte) 1);
                        continue;
                    case 4 :
                        m_wDontDisplay = (c== '@' ? (byte) 0 : (byte) 1);
                        continue;
                }
            }
            switch (m_State)
            {
                default :
                    switch (c)
                    {
                        // With bit 0x01 of m_X64Attb set, control bytes are stored and shown as
                        // characters instead of being acted on.
                        case 7 : if ( (m_X64Attb & 0x01)!=0)
                                 DefaultEmulateBuf(pDC,c,Ligne,Colon,Count);
                        else getToolkit().beep();
                        break;
                        case 8: if ( (m_X64Attb & 0x01)!=0)
                                 DefaultEmulateBuf(pDC,c,Ligne,Colon,Count);
                                else
                                {   FlushDisplay(pDC,Colon,Ligne) ;
                                    BackSpace();
                                    Colon = m_Colon ;
                                    Ligne = m_Ligne ;
                                }
                        break;
                        case 9  : if ( (m_X64Attb & 0x01)!=0)
                                  DefaultEmulateBuf(pDC,c,Ligne,Colon,Count);
                                  else
                                  {   FlushDisplay(pDC,Colon,Ligne) ;
                                      Tab();
                                      Colon = m_Colon ;
                                      Ligne = m_Ligne ;
                                  }
                                  break;
                        // With m_EmulId 3, LF on row 0 restores the shift state and cursor saved
                        // in m_OldShift, m_OldLine and m_OldColn, and turns the caret back on.
                        case 10 : case 11 : case 12 : if( Ligne == 0 && c == 10 && m_EmulId == 3) // LF
                                {   m_fCaret = true;
                                    VTSx(m_OldShift);
                                    m_Ligne = m_OldLine;
                                    m_Colon = m_OldColn;
                                }
                                else
                                {   if ( (m_X64Attb & 0x01)!=0)
                                    DefaultEmulateBuf(pDC,c,Ligne,Colon,Count);
                                    else
                                    {   FlushDisplay(pDC,Colon,Ligne) ;
                                        LineFeed(pDC);
                                        Colon = m_Colon ;
                                        Ligne = m_Ligne ;
                                    }
                                }
                                break;
                        case 13 : if ( (m_X64Attb & 0x01)!=0)
                                    DefaultEmulateBuf(pDC,c,Ligne,Colon,Count);
                                    else
                                    {   FlushDisplay(pDC,Colon,Ligne) ;
                                        Cr();
                                        Colon = m_Colon ;
                                        Ligne = m_Ligne ;
                                    }
                                break;
                        case 14 : VTSo();
                                break;
                        case 15 : VTSi();
                                break;
                        case 17 : // DC1
                                if( Ligne == 0 && m_EmulId == 3)
                                    m_fCaret = true;
                                else
                                    DefaultEmulateBuf( pDC,c,Ligne,Colon,Count ) ;
                                break;
                        // These bytes start a parameter sequence. The run is flushed first because
                        // the following bytes are not text.
                        case 18 : if( m_EmulId == 3)
                                {   FlushDisplay(pDC,Colon,Ligne) ;
                                    m_State = 0x15;
                                }
                                else
                                    DefaultEmulateBuf(pDC,c,Ligne,Colon,Count) ;
                                break;
                        case 19 : // DC3
                                if( m_EmulId == 3)
                                {   FlushDisplay(pDC,Colon,Ligne) ;
                                    m_State = 0x16;
                                }
                                else
                                    DefaultEmulateBuf(pDC,c,Ligne,Colon,Count) ;
                                break;
                        case 20 : // DC4
                                if( Ligne == 0 && m_EmulId == 3)
                                    m_fCaret = false;
                                else
                                    DefaultEmulateBuf(pDC,c,Ligne,Colon,Count) ;
                                break;
                        case 22 : case 25 : case 28 : // SYN EM FS
                                if( (m_EmulId == 3) && Ligne == 0)
                                    m_State = 0x28;
                                else
                                    DefaultEmulateBuf(pDC,c,Ligne,Colon,Count) ;
                                break;
                        case 24 : case 26 : // CAN & SUB
                                if( m_EmulId == 3)
                                {   if( c==24 )
                                    {   if( Ligne == 0 )
                                        {   FlushDisplay(pDC,Colon,Ligne);
                                            ClearLine(pDC, (short)0);
                                        }
                                    }
                                }
                                else
                                    DefaultEmulateBuf(pDC,c,Ligne,Colon,Count) ;
                                break;
                        case 30 : if( m_EmulId == 3) // RS
                                {   FlushDisplay(pDC,Colon,Ligne);
                                    m_Ligne = m_HomeLine;
                                    m_Colon = 0;
                                    Ligne = m_Ligne;
                                    Colon = m_Colon;
                                }
                                else
                                    DefaultEmulateBuf(pDC,c,Ligne,Colon,Count) ;
                                break;
                        case 31 : if( m_EmulId == 3)
                                {   FlushDisplay(pDC,Colon,Ligne) ;
                                    m_State = 0x13;
                                }
                                else
                                    DefaultEmulateBuf(pDC,c,Ligne,Colon,Count) ;
                                break;
                        case 27 : m_State = 1 ; // ESCape
                                break;
                        case 127: if( m_EmulId == 3)
                                {   FlushDisplay(pDC,Colon,Ligne);
                                    VT100DeleteChar(pDC, (short)1);
                                }
                                break;
                        case 0  : // NULL
                                break;
                        case 5 : if( m_EmulId == 3)
                                     TreatTeletelSeq(c) ;
                                 break;
                        default : DefaultEmulateBuf(pDC,c,Ligne,Colon,Count) ;
                                  break;
                     }
                     break;
                     // Space is the default prefix of the current parameter until '?', '=', '<' or
                     // '>' replaces it.
                     case 1 : m_prefix[m_ParmNum] = 32 ;
                         FlushDisplay(pDC,Colon,Ligne);
                         if (m_fVT52) VT52Escape( pDC,c ) ;
                         else AnsiEscape( pDC,c );
                         Colon = m_Colon ;
                         Ligne = m_Ligne ;
                         break;
                case 2 :
                         // ESC inside a sequence restarts escape handling.
                         if(c==27)
                         {    m_State = 1 ; // ESCape
                         break;
                         }
                         if( (c==63) || (c==61) || (c==60) || (c==62) )
                         {     m_prefix[m_ParmNum]= (byte)c ;
                         break ;
                         }
                         if( isdigit((char)c) )
                         {     if( m_CharNo < 16 ) m_ParmBuff[m_CharNo++]= c ;
                         break ;
                         }
                         if( c == 32 ) break ;
                         // The buffered digits are read as decimal, so "1","2" gives 12, and an
                         // empty parameter gives 0. Past five digits the value can leave short
                         // range, and the cast keeps only the low 16 bits.
                         int res = 0;
                         for (int k=0; k < m_CharNo; k++)
                             res = res * 10 + (m_ParmBuff[k] - 48);
                         m_value[m_ParmNum]= (short)res;
                         // The index stops at the last slot of the shorter of m_value and
                         // m_prefix. Extra parameters then overwrite that slot instead of running
                         // past the arrays.
                         if( m_ParmNum < Math.min(m_value.length, m_prefix.length) - 1 )
                             m_ParmNum++;
                         m_CharNo = 0;
                         // ';' only separates parameters. Any other byte is the final byte and
                         // goes to AnsiExec, whose return value decides whether the sequence is
                         // finished.
                         if( c==59 ) break ;
                         if (AnsiExec( pDC,c ))
                         {  m_State = 0 ; // Ansi Escape
                         Colon = m_Colon ;
                         Ligne = m_Ligne ;
                         }
                         break ;
           case 0x2A : Handle35(c);
                         break;
                case 0x27 : LoadBlock2(c);
                         break;
                case 0x26 : LoadBlock1(c);
                         break;
                case 0x12 : TeletelTfi1(c);
                         break;
                case 0x13 : GetTeletelX(c);
                        break;
                case 0x14 : GetTeletelXY(c);
                        Ligne = m_Ligne;
                        Colon = m_Colon;
                        break;
                case 0x15 : FlushDisplay(pDC,Colon,Ligne) ;
                        VTGetCount(pDC,c);
                        break;
                case 0x16 : VTGetSep(c);
                        break;
                case 0x17 : VTGot32(c);
                        break;
                case 0x10 : VTGot3a(c);
                        break;
                case 0x11 : VTGet3Byte(pDC,c);
                        break;
                case 0x18 : VTModeStart( c ) ;
                        break;
                case 0x19 : VTModeStop( c ) ;
                        break;
                case 0x1A : VTNoAck( c ) ;
                        break;
                case 0x1B : VTDoAck( c ) ;
                        break;
                case 0x1C : VTGetAigu1OFF( pDC,c ) ;
                        break;
                case 0x1D : VTGetAigu1ON( pDC,c ) ;
                        break;
                case 0x1E : VTGetAigu2OFF( pDC,c ) ;
                        break;
                case 0x1F : VTGetAigu2ON( pDC,c ) ;
                        break;
                case 0x20 : VTKbExtModeStart1(c);
                        break;
                case 0x21 : VTKbExtModeStop1(c);
                        break;
                case 0x22 : VTKbExtModeStart2(c);
                        break;
                case 0x23 : VTKbExtModeStop2(c);
                        break;
                case 0x24 : VTGet1Byte(c);
                        break;
                case 0x25 : VTGet2Byte(pDC,c);
                        break;
                case 0x04 : VTG0((char)c);
                        break;
                case 0x05 : VTG1((char)c);
                        break;
                case 0x06 : VTG2((char)c);
                        break;
                case 0x07 : VTG3((char)c);
                        break;
                case 0x08 : VTSxC1T(c);
                        break;
                case 0x09 : VT52CursorLine( c );
                        break;
                case 0x0A : VT52CursorCol( c );
                        break;
                // Minitel
                case 0x0F : TreatTeletelSeq( c );
                        break;
                case 0x28 : FlushDisplay(pDC,Colon,Ligne) ;
                        VTAccent1(pDC,c) ;
                        Colon = m_Colon ;
                        Ligne = m_Ligne ;
                        break;
                case 0x29 : FlushDisplay(pDC,Colon,Ligne) ;
                        VTAccent2(pDC,c) ;
                        Colon = m_Colon ;
                        Ligne = m_Ligne ;
                        break;
                case 0x03 : VTDieze(c); break;
                        case 0x0B : // rechercher si c'est un DCS en cours
                             GetDCSParm( c ) ;
                             break ;
                        case 0x0C : // rechercher no de touche à programmer
                             VTUDKNo( c ) ;
                             break ;
                        case 0x0E : // rechercher no de dernier car à programmé
                             VTUDKKey( c ) ;
                             break ;
                        // Gemini
                        case 0x2B : Handle35x(c); break;
                        case 0x2C : VTGot31(c); break;
                        case 0x2D : VTGetIAN1(pDC,c); break;
                        case 0x2E : VTGetIAN2(pDC,c); break;
                        case 0x2F : VTGetIAN3(pDC,c); break;
                        case 0x30 : VTGetIAN4D(pDC,c); break;
                        case 0x31 : VTGetTAR1(pDC,c); break;
                        case 0x32 : VTGetTAR2(pDC,c); break;
                        case 0x33 : VTGetTAR3(pDC,c); break;
                        case 0x34 : VTGetTAR4(pDC,c); break;
                        case 0x35 : VTRoll2(pDC,c); break;
                        case 0x36 : GetDcnxAck1(pDC,c); break;
                        case 0x37 : GetDcnxAck2(pDC,c); break;
                        case 0x56 : GetPadX3(pDC,c); break;
                }

                // Bytes skipped by the continue statements above never reach this check.
                if( ! m_bSwitchTo40 ) continue ;
                // Once a byte has switched the terminal to 40 columns, the bytes after it go to
                // SwitchTo40 and this loop stops. Example: wLen 10 and a switch at i 3 pass bytes
                // 4 to 9, a count of 6. The array holds one byte more than is copied.
                byte[] pRemain = new byte[wLen-i] ;
                System.arraycopy(lpBuf, i+1, pRemain, 0, wLen-i-1);
                ((Javelin)m_Parent).m_Term.SwitchTo40( pRemain, wLen-i-1 ) ;
                break;
            }

		// Draws whatever is still pending from the last run.
		FlushDisplay(pDC,Colon,Ligne) ;

		// The caret goes to the pixel position of the cursor cell; column 10 with 8-pixel cells
		// gives x 80.
		if( m_bExistCaret ) {
			m_Caret.setPos(m_Colon*m_ChrWidth,m_Ligne*m_ChrHeight);
			((Javelin)m_Parent).m_Status.WriteStatus((m_Ligne), (m_Colon));
			if( m_fCaret ) {
				m_Caret.show();
				m_bCaretHidden = false;
			}
		}
		if( pDC.m_hDC != null )	pDC.m_hDC.dispose() ;
		VTLineState();
		// Returns wLen, or the index of the byte that caused the switch to 40 columns.
		return i;
	}
}
