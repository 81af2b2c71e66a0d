package com.welvedor.vdx;

import com.welvedor.twinj.CDC;
import com.welvedor.twinj.Caret;
import com.welvedor.twinj.ConfKeys;
import com.welvedor.twinj.Javelin;
import com.welvedor.twinj.NSelectObj;
import com.welvedor.twinj.Plot;

import java.awt.Color;
import java.awt.Component;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.datatransfer.StringSelection;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class TerminalVT extends Panel implements FocusListener, KeyListener
{   
    boolean ctrlKeyPressed = false;
    private  Component m_Parent = null;           

	public Plot[][] m_ScrMap                 = null;
	public boolean m_bGrayScale;

	public Caret m_Caret          = null;
	public boolean m_fCaret;
    public boolean m_bExistCaret;
    public boolean m_bCaretHidden;
	public boolean HasFocus       = false;
	public short m_ChrHeight;              
	public short m_ChrWidth;               
	public short m_WndHeight;              
	public short m_WndWidth;               
	public int m_ScreenWidth;            
	public int m_ScreenHeight;           
	public short m_Ligne;                  
	public short m_Colon;                  
	private char m_CurAttb;
	private char m_Ink;
	private char m_Paper;
	private char m_CurInk;
	private char m_CurPap;
	private char m_RefPap;
	private char m_X64Attb;
	private boolean m_fWasDouble;
	private boolean m_fBold;
	public boolean m_fCommOpCl;

	private char m_State;
	private short m_SaveLine;
	private short m_SaveColon; 
	private short m_HomeLine;
	private char m_nColBldInv;
	private short[] m_value;
	private byte[] m_prefix;
	private int m_ParmNum;
	private int m_CharNo;
	private byte[] m_ParmBuff;

	private ConfKeys[] m_ConfKeys;
	private boolean m_fTECM;           // = TRUE when the text cursor is to be shown after a full erase
	private boolean m_fS7C1T;          // = TRUE when Control characters C1 must be sent in two chars
	//Fields used for setting UDK Keys
	private byte m_nKeyVal; 
	private int  m_UdkKeyNo;       // Index key currently modified
	private int  m_UdkPc;          // Erase (=0)/Don't erase (<>0)
	private int  m_UdkPl;
	private boolean m_fSecondDigit;
	//Scrolling region (see DECSTBM)
	private short m_TopMarg;
	private short m_BotMarg;
	//specific emulation identifier
	public char m_EmulId;
	public int[] m_RgbColors;	// Color Array
	public int[] m_RgbBlack;
	public NSelectObj m_SelectObj;

	void VTUDKKey(byte c)
	{
		switch (c)
		{
		case 0x1b:
			m_State = '\r';
			break;
		case ';':
			m_prefix[0] = ' ';
			m_value[0] = 0;
			m_ParmNum = 0;
			m_CharNo = 0;
			m_State = '\f';
			break;
		case (byte)0x9c: // ST
			m_State = '\0';
			break;
		default:
		{
			if (isxdigit((char)c))
			{
				if (m_fSecondDigit)
				{
					m_nKeyVal += GetHexDigitVal(c);
					m_fSecondDigit = false;
					AddCharInKey(m_UdkKeyNo, m_nKeyVal);
				}
				else
				{
					m_nKeyVal = (byte)(GetHexDigitVal(c) << 4);
					m_fSecondDigit = true;
				}
			}
		}
		break;
		}
	}

	byte GetHexDigitVal(byte c)
	{
		if (isdigit((char)c))
		{
			return (byte)(c - '0');
		}
		else if (c >= 'a' && c <= 'f')
		{
			return (byte)(10 + (c - 'a'));
		}
		else if (c >= 'A' && c <= 'F')
		{
			return (byte)(10 + (c - 'A'));
		}
		else
		{
			return 0;
		}
	}

	void ClearUdkKey(int kyn)
	{
		int NoKey = GetUdkKeyNo(kyn);
		if (0 != NoKey)
		{
			m_ConfKeys[NoKey].ClearKeys();
		}
	}

	void AddCharInKey(int UdkKey, int Val)
	{
		int KeyNo = GetUdkKeyNo(UdkKey);
		m_ConfKeys[KeyNo].AddKey((byte)Val);
	}

	int GetUdkKeyNo(int kyn)
	{
		if (kyn > 34 || kyn < 17 || kyn == 22 || kyn == 27 || kyn == 30)
		{
			return 0;
		}
		if (kyn >= 17 && kyn <= 21)
		{
			return 29 + kyn - 17;
		}
		if (kyn >= 23 && kyn <= 24)
		{
			return 29 + kyn - 18;
		}
		if (kyn >= 25 && kyn <= 26)
		{
			return 29 + kyn - 12;
		}
		if (kyn >= 28 && kyn <= 29)
		{
			return 29 + kyn - 13;
		}
		if (kyn >= 31 && kyn <= 34)
		{
			return 29 + kyn - 14;
		}
		return 0;
	}

	boolean VTDCSExec(byte c)
	{
		switch (c)
		{
		case '|':
			m_UdkPc = m_value[0];
			m_UdkPl = m_value[1];
			if (m_UdkPc == 0)
			{
				for (int i = 17; i <= 34; i++)
				{
					ClearUdkKey(i);
				}
			}
			for (int i = 0; i < 16; i++)
			{
				m_value[i] = 0;
			}
			m_ParmNum = 0;
			m_CharNo = 0;
			m_State = '\f';
			return false;
		default:
			return true;
		}
	}

	boolean GetDCSParm(byte c)
	{
		if (!isdigit((char)c))
		{
			if (0x20 == c)
			{
				return false;
			}

			m_ParmBuff[m_CharNo] = 0;
			int res = 0;
			for (int k = 0; k < m_CharNo; k++)
			{
				res = res * 10 + (m_ParmBuff[k] - '0');
			}
			if (m_ParmNum < m_value.length)
			{
				m_value[m_ParmNum++] = (short)res;
			}
			m_CharNo = 0;
			if (c == ';')
			{
				return true;
			}

			if (VTDCSExec(c))
			{
				m_State = '\0';
			}

			return true;
		}
		if (m_CharNo < 16)
		{
			m_ParmBuff[m_CharNo++] = c;
		}
		return false;
	}

	void CursorUp(short nb)
	{
		boolean fDouble = (m_ScrMap[m_Ligne][0].Att & 0x200) != 0;
		if (m_Colon > m_WndWidth)
		{
			m_Colon -= fDouble ? (short)2 : 1;
		}
		if (m_Ligne < m_TopMarg)
		{ 
			m_Ligne -= nb;
		}
		else
		{
			m_Ligne -= nb;
			if (m_Ligne < m_TopMarg)
			{
				m_Ligne = m_TopMarg;
			}
		}

		if (m_Ligne < m_HomeLine)
		{
			m_Ligne = m_HomeLine;
		}
	}

	void CursorDown(short nb)
	{
		boolean fDouble = (m_ScrMap[m_Ligne][0].Att & 0x200) != 0;
		if (m_Colon > (short)(m_WndWidth - 1))
		{
			m_Colon -= (short)(fDouble ? 2 : 1);
		}
		if (m_Ligne > m_BotMarg)
		{
			m_Ligne += nb;
			if (m_Ligne > (short)(m_WndHeight - 1))
			{
				m_Ligne = (short)(m_WndHeight - 1);
			}
		}
		else
		{
			m_Ligne += nb;
			if (m_Ligne > m_BotMarg)
			{
				m_Ligne = m_BotMarg;
			}
		}
	}

	void CursorLeft(short nb)
	{
		boolean fDouble = (m_ScrMap[m_Ligne][0].Att & 0x200) != 0;
		if (m_Colon > (short)(m_WndWidth - 1))
			m_Colon -= (short)(fDouble ? 2 : 1);
		m_Colon -= nb + (fDouble ? nb : 0);
		if (m_Colon < 0)
			m_Colon = 0;
	}

	void CursorRight(short nb)
	{
		boolean fDouble = (m_ScrMap[m_Ligne][0].Att & 0x200) != 0;
		if (m_Colon > (short)(m_WndWidth - 1))
			m_Colon -= (short)(fDouble ? 2 : 1);
		m_Colon += nb + (fDouble ? nb : 0);
		if (m_Colon > (short)(m_WndWidth - 1 - (fDouble ? 1 : 0)))
			m_Colon = (short)(m_WndWidth - 1 - (fDouble ? 1 : 0));
	}

	void ClearLine(CDC dc, short code)
	{
		switch ((short)code)
		{
		case 0:
			EraseEofLine(dc);
			break;
		case 1:
			EraseToCurs(dc);
			break;
		case 2:
			EraseToCurs(dc);
			EraseEofLine(dc);
			break;
		}
	}

	void EraseBkGnd(CDC dc)
	{

		if (m_bGrayScale)
		{
			dc.SetBkColor(m_RgbBlack[m_RefPap]);
		}
		else
		{
			dc.SetBkColor(m_RgbColors[m_RefPap]);
		}
	}

	void EraseAllScr(CDC dc)
	{
		m_fWasDouble = false;
		m_RefPap = m_Paper;
		m_CurAttb = (char)((m_RefPap << 4) | m_Ink);
		int i, j;
		if (m_prefix[0] != '?')
		{
			EraseBkGnd(dc);
			for (i = 0; i < m_WndHeight; i++)
			{
				for (j = 0; j < m_WndWidth; j++)
				{
					m_ScrMap[i][j].Car = ' ';
					m_ScrMap[i][j].Att = m_CurAttb;
				}
			}
		}
		else
		{
			for (i = 0; i < m_WndHeight; i++)
			{
				for (j = 0; j < m_WndWidth; j++)
				{
					// If it is a protected char, don't erase it.
					if ((m_ScrMap[i][j].Att & 0x8000) == 0)
					{
						m_ScrMap[i][j].Car = ' ';
						m_ScrMap[i][j].Att = m_CurAttb;
					}
				}
			}
		}
		m_fCaret = m_fTECM;
		GetColors(dc, m_Ink, m_Paper, m_CurAttb);
		dc.setColor(new Color(dc.GetBkColor()));
		dc.fillRect(0, 0, m_ScreenWidth, m_ScreenHeight);
		m_Colon = 0;
		m_Ligne = m_HomeLine;
		m_SaveColon = 0;
		m_SaveLine = m_HomeLine;
		VTLineState();
	}

	void EraseEofLine(CDC dc)
	{
		for (int i = m_Colon; i < m_WndWidth; i++)
		{
			if ((m_prefix[0] == ' ') || ((m_ScrMap[m_Ligne][i].Att & 0x8000) == 0))
			{
				m_ScrMap[m_Ligne][i].Car = ' ';
				m_ScrMap[m_Ligne][i].Att = (char)((m_CurPap << 4) | m_CurInk);
			}
		}
		if (m_prefix[0] != '?')
		{
			EraseBkGnd(dc);
			dc.setColor(new Color(dc.GetBkColor()));
			dc.fillRect(m_ChrWidth * m_Colon, m_ChrHeight * m_Ligne, m_ChrWidth * (m_WndWidth - m_Colon), m_ChrHeight);
		}
	}

	void EraseTopScr(CDC dc)
	{
		if (m_Ligne <= 0)
			return;

		for (int i = 0; i < m_Ligne; ++i)
		{
			for (int j = 0; j < m_WndWidth; j++)
			{
				if ((m_prefix[0] != '?') || ((m_ScrMap[i][j].Att & 0x8000) == 0))
				{
					m_ScrMap[i][j].Car = ' ';
					m_ScrMap[i][j].Att = (char)((m_CurPap << 4) | m_CurInk);
				}
			}
		}
		if (m_prefix[0] != '?')
		{
			EraseBkGnd(dc);
			dc.setColor(new Color(dc.GetBkColor()));
			dc.fillRect(0, 0, m_ChrWidth * m_WndWidth, m_ChrHeight * m_Ligne);
		}
	}

	void EraseEofScr(CDC dc)
	{
		for (int i = m_Ligne + 1; i < m_WndHeight; ++i)
		{
			for (int j = 0; j < m_WndWidth; j++)
			{
				if ((m_prefix[0] != '?') || ((m_ScrMap[i][j].Att & 0x8000) == 0))
				{
					m_ScrMap[i][j].Car = ' ';
					m_ScrMap[i][j].Att = (char)((m_CurPap << 4) | m_CurInk);
				}
			}
		}
		if (m_prefix[0] != '?')
		{
			EraseBkGnd(dc);
			dc.setColor(new Color(dc.GetBkColor()));
			dc.fillRect(0, m_ChrHeight * (m_Ligne + 1), m_ChrWidth * m_WndWidth, m_ChrHeight * (m_WndHeight - (m_Ligne + 1)));
		}
	}

	void EraseToCurs(CDC dc)
	{
		for (int i = 0; i < m_Colon + 1; ++i)
		{
			if ((m_prefix[0] == ' ') || ((m_ScrMap[m_Ligne][i].Att & 0x8000) == 0))
			{
				m_ScrMap[m_Ligne][i].Car = ' ';
				m_ScrMap[m_Ligne][i].Att = (char)((m_CurPap << 4) | m_CurInk);
			}
		}
		if (m_prefix[0] != '?')
		{
			EraseBkGnd(dc);
			dc.setColor(new Color(dc.GetBkColor()));
			dc.fillRect(0, m_ChrHeight * m_Ligne, m_ChrWidth * (m_Colon + 1), m_ChrHeight);
		}
	}

	void SelectAttb(CDC dc)
	{
		for (int i = 0; i < m_ParmNum; i++)
		{
			char SavAttb;
			switch (m_value[i])
			{
			case 0: // reset 
				SavAttb = m_CurAttb;
				m_CurAttb = (char)((m_Paper << 4) | m_Ink);
				m_fBold = false;
				if (SavAttb != m_CurAttb)
					GetColors(dc, m_Ink, m_Paper, m_CurAttb);
				break;
			case 1: // bold or inc intens
				SavAttb = m_CurAttb;
				m_fBold = true;
				m_CurAttb |= 8;
				if (((m_CurAttb & 0x800) != 0) && (m_EmulId == '\u0001' || m_EmulId == '\u0002'))
				{
					char InvPap;
					char InvInk;
					if (m_nColBldInv < 8)
					{
						m_CurAttb = (char)((m_CurAttb & ~7) | m_nColBldInv);
						InvPap = m_nColBldInv;
					}
					else
					{
						InvPap = m_Paper;
					}
					InvInk = m_Ink;
					GetColors(dc, InvInk, InvPap, m_CurAttb);
				}
				else
				{
					if (SavAttb != m_CurAttb)
						GetColors(dc, m_Ink, m_Paper, m_CurAttb);
				}
				break;
			case 2:
			case 22: // dim or normal intens
				SavAttb = m_CurAttb;
				m_CurAttb &= ~8;
				if (SavAttb != m_CurAttb)
				{
					m_fBold = false;
					GetColors(dc, m_Ink, m_Paper, m_CurAttb);
				}
				break;
			case 4: // under on
				SavAttb = m_CurAttb;
				m_CurAttb |= 0x400;
				if (SavAttb != m_CurAttb)
					GetColors(dc, m_Ink, m_Paper, m_CurAttb);
				break;
			case 24: // under off
				SavAttb = m_CurAttb;
				m_CurAttb &= ~0x400;
				if (SavAttb != m_CurAttb)
					GetColors(dc, m_Ink, m_Paper, m_CurAttb);
				break;
			case 5: // blink on
				m_CurAttb |= 0x80;
				break;
			case 6: // Fast blink on
			case 25: // Blink off
				break;
			case 7: // inverse on
				SavAttb = m_CurAttb;
				m_CurAttb |= 0x800;
				if (((m_CurAttb & 8) != 0) && (m_EmulId == '\u0001' || m_EmulId == '\u0002'))
				{
					char InvInk;
					char InvPap;
					if (m_nColBldInv < 8)
					{
						m_CurAttb = (char)((m_CurAttb & ~7) | m_nColBldInv);
						InvInk = m_nColBldInv;
					}
					else
					{
						InvInk = m_Ink;
					}
					InvPap = m_Paper;
					GetColors(dc, InvInk, InvPap, m_CurAttb);
				}
				else
				{
					if (SavAttb != m_CurAttb)
						GetColors(dc, m_Ink, m_Paper, m_CurAttb);
				}
				break;
			case 27: // inverse off
				SavAttb = m_CurAttb;
				m_CurAttb &= ~0x800;
				if (SavAttb != m_CurAttb)
					GetColors(dc, m_Ink, m_Paper, m_CurAttb);
				break;
			case 8: // invisible on
				SavAttb = m_CurAttb;
				m_Ink = m_Paper;
				m_CurAttb = (char)((m_CurAttb & ~7) | m_Ink);
				if (SavAttb != m_CurAttb)
					GetColors(dc, m_Ink, m_Paper, m_CurAttb);
				break;
			case 10: // normal rendition
				m_X64Attb = 0;
				break;
			case 11: // alternate fonts
				m_X64Attb |= 1;
				break;
			case 12:
				m_X64Attb |= 2;
				break;
			default:
				if ((m_value[i] > 29) && (m_value[i] < 40))
				{  // foreground color
					m_Ink = (char)((short)(m_value[i] - 30) & 0x7);
				}
				else if ((m_value[i] > 39) && (m_value[i] < 56))
				  // background color
				{
					m_Paper = (char)((short)(m_value[i] - 40) & 0x7);
					m_CurPap = m_Paper;
				}
				else
				{
					break;
				}
				SavAttb = m_CurAttb;
				m_CurAttb &= ~0x77;
				m_CurAttb |= ((m_Paper << 4) | m_Ink);
				if (SavAttb != m_CurAttb)
					GetColors(dc, m_Ink, m_Paper, m_CurAttb);
				break;	//default			
			} // switch
		} // for
	} // SelectAttb

	public KeyEvent TranslateEvent(KeyEvent event)
	{
		try
		{
			String vendor = System.getProperty("java.vendor").toLowerCase();
			if (vendor.startsWith("sun"))
			{
				// Special case for Alt-Ctrl-@ on the Sun VM
				if (((event.isControlDown()) & (event.isAltDown())) & !(event.isShiftDown()))
				{
					char cntrlcharvalue = 0;
					int keycode= 0;
					if ((event.getKeyCode()) == KeyEvent.VK_0)
					{
						cntrlcharvalue=0x40;
					}					
				
					if (cntrlcharvalue != 0 )	
					{		
						KeyEvent MyEvt = new KeyEvent(this,0,0,10,keycode,cntrlcharvalue);
						return MyEvt;
					}				
				}
			}
		
			for (int i = 0; ActionArray[i] != null; ++i)
			{
				if (ActionArray[i].m_MdfKeyCode == 0) // not an event to translate
					continue;
				if (event.getKeyCode() != ActionArray[i].m_MdfKeyCode)
					continue;
				if (event.isControlDown() != ActionArray[i].m_MdfKeyCtrl)
					continue;
				if (event.isShiftDown() != ActionArray[i].m_MdfKeyShft)
					continue;
				if (event.isAltDown() != ActionArray[i].m_MdfKeyAlt)
					continue;
				KeyEvent MyEvt = new KeyEvent(this,
							  0,
							  System.currentTimeMillis(),
							  ((ActionArray[i].m_StdKeyShft) ? KeyEvent.SHIFT_MASK : 0)
							  | ((ActionArray[i].m_StdKeyCtrl) ? KeyEvent.CTRL_MASK : 0) 
							  | ((ActionArray[i].m_StdKeyAlt) ? KeyEvent.ALT_MASK : 0),
							  ActionArray[i].m_StdKeyCode,
							  '\0');
				return MyEvt;
			}
		}
		catch (Exception e)
		{
			// fall back to the untranslated event
		}		
		return event;
	} // TranslateEvent

	public String FindActionName(KeyEvent event)
	{
		int i;

		for (i = 0; ActionArray[i] != null; ++i)
		{
			if (event.getKeyCode() != ActionArray[i].m_StdKeyCode)
				continue;
			if (event.isControlDown() != ActionArray[i].m_StdKeyCtrl)
				continue;
			if (event.isShiftDown() != ActionArray[i].m_StdKeyShft)
				continue;
			if (event.isAltDown() != ActionArray[i].m_StdKeyAlt)
				continue;
			return ActionArray[i].m_ActionName;
		}
		return null;
	}

	
	public void keyPressed(KeyEvent event)
	{
		// Let Alt-F4 through unconsumed
		if (event.isAltDown() && event.getKeyCode() == KeyEvent.VK_F4)
			return;

		if (!((Javelin)m_Parent).getDisabledKeyboard())
		{
			KeyEvent MyEvent = TranslateEvent(event);
			if (event.getKeyCode() !=  KeyEvent.VK_CONTROL)
			{
				if (((Javelin)m_Parent).m_Learn != null)
					((Javelin)m_Parent).m_Learn.LearnKey(event);
				this.FromKbTeletel(MyEvent, MyEvent.isControlDown(),MyEvent.isShiftDown());
			}else ctrlKeyPressed = true;
		}
		event.consume();	//Do not dispatch the event to other processing chain
	}

	
	public void keyReleased(KeyEvent event)
	{
		// Let Alt-F4 through unconsumed
		if (event.isAltDown() && event.getKeyCode() == KeyEvent.VK_F4)
			return;

		if (event.getKeyCode() ==  KeyEvent.VK_CONTROL) ctrlKeyPressed = false;
		event.consume();
		
	}

	
	public void keyTyped(KeyEvent event)
	{
		// Let Alt-F4 through unconsumed
		if (event.isAltDown() && event.getKeyCode() == KeyEvent.VK_F4)
			return;
		event.consume();
	}

	public void ShowCaret()
	{
		if (!m_bExistCaret)
		{
			m_Caret = new Caret(((Javelin)m_Parent).m_Term, m_ChrWidth, m_ChrHeight);
            m_bCaretHidden = true;
			m_bExistCaret = m_Caret != null;
            resizeCaret(((Javelin)m_Parent).CaretShape);
        }
        if (m_fCaret && m_bExistCaret && m_bCaretHidden)
		{
			m_Caret.setPos(m_Colon * m_ChrWidth, m_Ligne * m_ChrHeight);
			m_bCaretHidden = false;
            m_Caret.show();
		}
	}

	public void focusGained(FocusEvent event)
	{
		HasFocus = true;
		if (m_fCommOpCl) 
			ShowCaret();
	}

	public void focusLost(FocusEvent event)
	{
		HasFocus = false;
		if(m_bExistCaret) {
            m_bCaretHidden = true;
			m_Caret.hide();
            m_Caret.init();
		}
	}


    StringSelection CreateStringForClp()
    {
        String szValue = new String();
		char c;

        Rectangle Rect;
        if (m_SelectObj != null && m_SelectObj.IsRectCreated())
            Rect = m_SelectObj.GetSelectedRect();
        else
            Rect = new Rectangle(0, 1, m_WndWidth, m_WndHeight);
        for (int i = Rect.y; i < Rect.y + Rect.height; ++i)
        {
            for (int j = Rect.x; j < Rect.x + Rect.width; ++j)
            {
                c = (char)m_ScrMap[i][j].Car;
                szValue += c;
            }
            szValue += "\n";
        }
		StringSelection sl = new StringSelection(szValue); 
		return sl;
    }

	void VTReport(byte[] buf, int len)
	{
		int i, j;
		byte[] szWrk = new byte[len * 2];
		if (m_fS7C1T)
		{
			// SS3, DCS, CSI and ST are sent as ESC followed by their 7-bit form
			for (i = 0, j = 0; i < len; i++)
			{
				if (buf[i] != (byte)0x8f && buf[i] != (byte)0x90 && buf[i] != (byte)0x9b && buf[i] != (byte)0x9c)
				{
					szWrk[j++] = buf[i];
				}
				else
				{
					szWrk[j++] = 0x1b;
					szWrk[j++] = (byte)(buf[i] - 0x40);
				}
			}
			((Javelin)m_Parent).Write(szWrk, j);
		}
		else
		{
			((Javelin)m_Parent).Write(buf, len);
		}
	}

	void SendFromKeyboard(byte c)
	{
		byte[] CnvBuf = new byte[5];
		CnvBuf[0] = ISOToLocal(c);
		((Javelin)m_Parent).Write(CnvBuf, 1);
	}

	void SendKbStr(byte[] buf, int len)
	{
		if (len > 0)
		{
			((Javelin)m_Parent).Write(buf, len);
		}
	} // SendKbStr

}
