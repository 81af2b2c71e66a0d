package com.welvedor.vdx;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;
import com.welvedor.twinj.CDC;
import com.welvedor.twinj.Javelin;
import com.welvedor.util.BrowserDetect;
import java.awt.Component;
import java.awt.Panel;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import netscape.security.PrivilegeManager;

public class TerminalVT extends Panel implements FocusListener, KeyListener {
	public short m_WndHeight; // number of lines on screen
	public short m_WndWidth; // number of cols on screen
	public short m_Ligne;
	public short m_Colon;
	private boolean m_bBSSendsDEL;
	private boolean m_fVT52;
	private char m_SwapPriseModem;

	private byte[][] m_Modules;
	private char m_coordx;
	private short m_OldLine;
	private short m_OldColn;
	private char m_OldShift;

	private byte m_Aigu1;
	private byte m_Aigu2;
	private byte m_AccType;

	private char m_fPAD;
	private boolean m_NoAckFlag;

	public boolean TeleinfoMode;
	private boolean m_bRedo;

	private byte[] m_szBlock1;
	private byte[] m_szBlock2;
	private char m_BlockIndex;
	private char m_LastChar;
	private char m_State;
	private char m_GLShift;
	private boolean m_bGoVdtxtMode;
	private boolean m_bEnableDRCS;
	private boolean m_fLNM;
	private boolean m_fAppMode;

	public char m_EmulId;

	private Component m_Parent = null;

	public boolean m_fCaret;
	public boolean m_bSwitchTo40 = false;

	private FileOutputStream m_fo;

	boolean m_PrintStarted;
	int m_wXparentState = 0;
	boolean m_bIgnoreNextChar = false;
	private ByteArrayOutputStream m_PrtBuf;

	/////////////////////////////////////////////////////////////////////////////
	// common method between Twinj Teletel and Vt100/Vt52
	// contains all the parsing functionality (state machine ....)

	public void Tfi1(byte ch) {
		byte[] buf = new byte[20];

		// Only '@' gets an answer; with DRCS enabled four extra bytes are inserted.
		if (ch == 64) {
			int i = 0;
			buf[i++] = 0x1F;
			buf[i++] = 0x20;
			if (m_bEnableDRCS) {
				buf[i++] = 0x44;
				buf[i++] = 0x61;
				buf[i++] = 0x7E;
				buf[i++] = 0x7E;
			}
			buf[i++] = 0x52;
			buf[i++] = 0x32;
			buf[i++] = 0x45;
			buf[i++] = 0x33;
			buf[i++] = 0x44;
			buf[i++] = 0x40;
			buf[i++] = 0x0D;
			// The trailing zero is not counted in the length sent.
			buf[i] = 0x00;

			((Javelin)m_Parent).Write(buf, i);
		}
	}

	public void TeletelTfi1(byte ch) {
		if (ch == 64) Tfi1(ch);
		// The state returns to 0 whatever the byte.
		m_State = 0;
	}

	public void GetTeletelX(byte ch) {
		// A space in place of the first coordinate switches to state 18 instead.
		if (ch == 32) {
			m_State = 18;
			return;
		}
		m_coordx = (char)ch;
		m_State = 20;
	}

	public void GetTeletelXY(byte coordy) {
		int x = (m_coordx & 127);
		int y = (coordy & 127);
		// Below 63 the two bytes form a decimal row: tens from the low two bits of the first byte,
		// units from the low nibble of the second, so 0x31 then 0x32 gives 1*10+2 = 12. From 63
		// up, both bytes are masked to six bits as row and column.
		if (x < 63)
			x = (x & 3) * 10 + (y & 15);
		else {
			x &= 63;
			y &= 63;
		}
		// A row or column past the window, or column 0, drops the whole sequence without moving
		// the cursor.
		if (x >= m_WndHeight || y >= m_WndWidth || y == 0) {
			m_State = 0;
			return;
		}
		// Leaving a non-zero row for row 0 saves row, column and GL shift before VTSi changes
		// them.
		if (x == 0 && m_Ligne != 0) { // start of a NEW page
			m_OldLine = m_Ligne;
			m_OldColn = m_Colon;
			m_OldShift = m_GLShift;
			VTSi();
		}
		m_Colon = (short)y;
		m_Ligne = (short)x;
		if (m_Ligne == 0)
			m_fCaret = false;
		m_State = 0;
	}

	//////////////////////////////////////////////////////////////////////////////
	// Common Vt100-Vt52
	//////////////////////////////////////////////////////////////////////////////

	public void VTGetSep(byte ch) {
		switch (ch) {
		case 0x1B:
			m_State = 1;
			break;

		default:
			m_State = 0;
			break;
		}
	}

	byte IsValidModule(byte ch, short state) {
		// state=1 Aigu1
		// state=2 Aigu2

		switch (ch) {
		case 'P':
		case 'Q':
		case 'R':
		case 'S':
			// 'P' to 'S' are valid only as the second byte and 'X' to '[' only as the first, and
			// either yields its low two bits as an index 0-3 ('R' gives 2). The wrong position
			// yields 255, which as a byte equals the -1 of the default, so callers test against
			// (byte)-1.
			return (byte)((state == 2) ? ch & 3 : 255);

		case 'X':
		case 'Y':
		case 'Z':
		case '[':
			return (byte)((state == 1) ? ch & 3 : 255);
		default:
			return (byte)-1;
		}
	}

	public void VTGetCount(CDC dc, byte count) {
		byte i;

		// Repetition only runs while the module flag in column 2 of row 0 is set, or column 3 when
		// m_SwapPriseModem is non-zero.
		if (m_Modules[0][(m_SwapPriseModem == 0) ? 2 : 3] != 0) {
			// The count is six bits, 0-63; zero repeats nothing.
			count &= 63;
			if (count != 0)
				while (count > 0) {

					// The span is recomputed each pass from the current column, so a repeat never
					// runs past the line end in one chunk. nb <= 0 (cursor at or past the width)
					// ends the loop instead of spinning.
					byte nb = (byte)(m_WndWidth - m_Colon);
					if (nb > count)
						nb = count;
					count -= nb;

					if (nb <= 0)
						break;

					for ( i=0; i < nb; i++)
						EmulateChar((byte)m_LastChar);
				}
		}

		m_State = 0;
	}

	void VTGot3a(byte ch) {
		//
		// ESC ":" <Fs>
		//
		switch (ch) {

		case '1':
			m_State = 44;
			break;

		case '2':
			m_State = 23;
			break;

		case 'd':
			m_State = 26;
			break;

		case 'e':
			m_State = 27;
			break;

		case 'i':
			m_State = 24;
			break;

		case 'j':
			m_State = 25;
			break;

		default:
			m_bGoVdtxtMode = false;
			m_State = 0;
			break;
		}
	}

	public void setTeleInfoMode() {
		TeleinfoMode = true;
		m_fPAD = (char)1;
	}

	public void VTGot31(byte ch) {
		// ESC 1-31
		if (ch == 0x7D) { // enters TELEINFO
			TeleinfoMode = true;
			m_fPAD = (char)1;
		} else {
			TeleinfoMode = false;
			m_fPAD = 0;
		}
		m_bGoVdtxtMode = false;
		m_State = 0;
	}

	public void VTGot32(byte ch) {
		if (ch == 0x7E)
			SwitchTo40((byte)'q');
		else if (ch == 0x7D) { // exit teleinfo
			TeleinfoMode = false;
			m_fPAD = 0;
		} else
			m_State = 0;

		m_bGoVdtxtMode = false;
	}

	///////// SEQ to Configure MITEL Protocol

	public void VTModeStop(byte ch) {
		CommonModeStop(ch);
		m_bGoVdtxtMode = false;
		m_State = 0;
	}

	public void VTModeStart(byte ch) {
		CommonModeStart(ch);
		m_bGoVdtxtMode = false;
		m_State = 0;
	}

	public void VTNoAck(byte ch) {
		if (ch == 'R') // si c'est pour moi
			m_NoAckFlag = true;
		m_bGoVdtxtMode = false;
		m_State = 0;
	}

	public void VTDoAck(byte ch) {
		if (ch == 'R') m_NoAckFlag = IsMinitelDevice();
		m_bGoVdtxtMode = false;
		m_State = 0;
	}

	public void VTGet1Byte(byte ch) {
		m_bGoVdtxtMode = false;
		m_State = 0;
	}

	public void VTGet2Byte(CDC dc, byte ch) {
		if (ResetVdtxRobot(dc, ch)) return;

		// Reached only when ResetVdtxRobot did not consume the byte.
		if (ch == 0x73)
			m_State = 53;
		else
			m_State = 36;
	}

	public void VTGet3Byte(CDC dc, byte ch) {
		switch (ch) {
		case 0x60:
			m_State = 28;
			break;
		case 0x61:
			m_State = 29;
			break;
		case 0x69:
			m_State = 32;
			break;

		case 0x6A:
			m_State = 33;
			break;
		default:
			m_State = 37;
		}
	}

	public void VTKbExtModeStart2(byte ch) {
		m_bGoVdtxtMode = false;
		m_State = 0;
	}

	public void VTKbExtModeStart1(byte ch) {
		m_bGoVdtxtMode = false;
		m_State = 0;
	}

	public void VTKbExtModeStop2(byte ch) {
		m_bGoVdtxtMode = false;
		m_State = 0;
	}

	public void VTKbExtModeStop1(byte ch) {
		m_bGoVdtxtMode = false;
		m_State = 0;
	}

	public void LoadBlock1(byte ch) {
		m_bGoVdtxtMode = false;
		if (ch == 0) return;
		// NUL bytes are skipped and a zero terminator follows each stored byte. Loading stops at
		// 0x04 or after 16 bytes, so the terminator can land at index 16 and the buffer needs at
		// least 17 bytes. m_BlockIndex is zeroed before entering states 38 and 39.
		m_szBlock1[m_BlockIndex++] = ch;
		m_szBlock1[m_BlockIndex] = 0;
		if (ch == 4 || m_BlockIndex > 15) m_State = 0;
	}

	public void LoadBlock2(byte ch) {
		m_bGoVdtxtMode = false;
		if (ch == 0) return;
		m_szBlock2[m_BlockIndex++] = ch;
		m_szBlock2[m_BlockIndex] = 0;
		if (ch == 4 || m_BlockIndex > 15) m_State = 0;
	}

	void VTAccent1(CDC dc, byte ch) {
		if (ch < 32) {
			m_State = 0;
			return;
		}
		// Sauve le type d'accent, si jamais par la suite le d'accentuage s'avère impossible
		m_AccType = ch;
		if ((ch & 0x70) == 64) {
			m_State = 41;
			return;
		}

		switch (ch) {
		case '#':
			ch = (byte)0x9D;
			break;

		case '$':
			ch = '$';
			break;

		case '&':
			ch = '#';
			break;

		case ',':
			ch = 7;
			break;

		case '-':
			ch = 12;
			break;

		case '.':
			ch = 8;
			break;

		case '/':
			ch = 11;
			break;

		case '0':
			ch = (byte)0xB0;
			break;

		case '1':
			ch = (byte)0xB1;
			break;

		case '8':
			ch = (byte)0xD7;
			break;

		case '<':
			ch = (byte)0xBC;
			break;

		case '=':
			ch = (byte)0xBD;
			break;

		case '>':
			ch = (byte)0xC7;
			break;

		case 'A':
			ch = '`';
			break;

		case 'B':
			ch = (byte)0xB4;
			break;

		case 'C':
			ch = '^';
			break;

		case 'j':
			ch = (byte)0xC6;
			break;

		case 'z':
			ch = (byte)0xE6;
			break;

		default:
			ch = '.';
		}

		EmulateChar(ch);
	}

	void VTAccent2(CDC dc, byte ch) {
		switch (m_AccType) {
		case 'A':
			switch (ch) {
			case 'E':
				ch = (byte)0xC8;
				break;

			case 'a':
				ch = (byte)0xE0;
				break;

			case 'e':
				ch = (byte)0xE8;
				break;

			case 'u':
				ch = (byte)0xF9;
				break;

			default:
				m_bRedo = true;
				m_State = 0;
				break;
			}
			break;

		case 'B':
			switch (ch) {
			case 'E':
				ch = (byte)0xC9;
				break;

			case 'e':
				ch = (byte)0xE9;
				break;

			default:
				m_bRedo = true;
				m_State = 0;
				break;
			}
			break;

		case 'C':
			switch (ch) {
			case 'a':
				ch = (byte)0xE2;
				break;

			case 'e':
				ch = (byte)0xEA;
				break;

			case 'i':
				ch = (byte)0xEE;
				break;

			case 'o':
				ch = (byte)0xF4;
				break;

			case 'u':
				ch = (byte)0xFB;
				break;

			default:
				m_bRedo = true;
				m_State = 0;
				break;
			}
			break;

		case 'H':
			switch (ch) {
			case 'a':
				ch = (byte)0xE4;
				break;

			case 'e':
				ch = (byte)0xEB;
				break;

			case 'i':
				ch = (byte)0xEF;
				break;

			case 'o':
				ch = (byte)0xF6;
				break;

			default:
				m_bRedo = true;
				m_State = 0;
				break;
			}
			break;

		case 'K':
			switch (ch) {
			case 'C':
				ch = (byte)0xC7;
				break;

			case 'c':
				ch = (byte)0xE7;
				break;

			default:
				m_bRedo = true;
				m_State = 0;
				break;
			}
			break;

		default:
			m_bRedo = true;
			m_State = 0;
			break;
		}
		// When no accented form matches, m_bRedo is set and ch is still drawn unchanged.
		EmulateChar(ch);
	}

	/////////////////////////////////////////////////////////////////////////////
	public void TreatTeletelSeq(byte ch) {
		// sequence de FI2...
		switch (ch) {
		case 0x72:
			m_State = 36;
			break;
		case 0x79:
			m_BlockIndex = 0;
			m_State = 39;
			break;

		case 0x78:
			m_BlockIndex = 0;
			m_State = 38;
			break;
		case 0x76: {
			// ESC : w <status> answer
			byte[] buf = new byte[10];
			buf[0] = 0x1B;
			buf[1] = ':';
			buf[2] = 'w';
			buf[3] = (byte)(0x40 | (m_fPAD == 2 ? 1 : 0) | 0x0B);
			if (m_fPAD != 0) {
				buf[4] = 0x0D;
				buf[5] = 0;
			} else
				buf[4] = 0;

			((Javelin)m_Parent).Write(buf, lstrlen(buf));
			break;
		}

		case 0x05:
			IdentBlock1();
			m_bGoVdtxtMode = false;
			m_State = 0;
			break;

		case 0x7B:
			m_bGoVdtxtMode = false;
			IdentRom();
			m_State = 0;
			break;

		case 0x7A:
			m_bGoVdtxtMode = false;
			IdentBlock2();
			m_State = 0;
			break;

		case 0x7F:
			SwitchTo40((byte)'^');
			break;

		default:
			break;
		}
	}

	/////////////////////////////////////////////////////////////////////////////
	public void SwitchTo40(byte ch) {
		SendSepXX(ch);
		m_bSwitchTo40 = true;
		m_State = 0;
	}

	/////////////////////////////////////////////////////////////////////////////

	void CommonModeStart(byte ch) {}

	void CommonModeStop(byte ch) {}

	void SendAiguAck(CDC dc) {
		byte[] buf = new byte[8];

		if (!m_NoAckFlag) {
			buf[0] = 0x1B;
			buf[1] = ';';
			buf[2] = 'c';
			// m_Aigu1 is 0-3, so OR with 0x58 turns it back into the byte that selected it, 'X' to
			// '['.
			buf[3] = (byte)(m_Aigu1 | 0x58);

			// Packs the four module flags of row m_Aigu1 as bits 3..0; flags [0]=1, [1]=0, [2]=1,
			// [3]=0 give 0x40|0x04|0x01 = 0x45. The flags are only ever set to 0 or 1 here, so no
			// bit spills into the next.
			buf[4] = (byte)(0x40 | (m_Modules[m_Aigu1][3] << 3) | (m_Modules[m_Aigu1][2] << 2) | (m_Modules[m_Aigu1][1] << 1) | (m_Modules[m_Aigu1][0]));

			if (m_fPAD != 0) {
				buf[5] = 0x0D;
				buf[6] = 0;
			} else
				buf[5] = 0;

			((Javelin)m_Parent).Write(buf, lstrlen(buf));
		}
	}

	void CommonGetAigu2OFF(CDC dc, byte ch) {
		m_Aigu2 = IsValidModule(ch, (short)2);
		if (m_Aigu2 != (byte)-1) {
			m_Modules[m_Aigu1][m_Aigu2] = 0;
			SendAiguAck(dc);
		}
	}

	void CommonGetAigu2ON(CDC dc, byte ch) {
		m_Aigu2 = IsValidModule(ch, (short)2);
		if (m_Aigu2 != (byte)-1) {
			m_Modules[m_Aigu1][m_Aigu2] = 1;
			SendAiguAck(dc);
		}
	}

	void VTGetAigu2OFF(CDC dc, byte ch) {
		CommonGetAigu2OFF(dc, ch);
		m_bGoVdtxtMode = false;
		m_State = 0;
	}

	void VTGetAigu1OFF(CDC dc, byte ch) {
		m_Aigu1 = IsValidModule(ch, (short)1);
		// A valid first byte waits in state 30 for the second; anything else drops the sequence.
		if (m_Aigu1 != (byte)-1)
			m_State = 30;
		else
			m_State = 0;
	}

	void VTGetAigu2ON(CDC dc, byte ch) {
		CommonGetAigu2ON(dc, ch);
		m_State = 0;
	}

	void VTGetAigu1ON(CDC dc, byte ch) {
		m_Aigu1 = IsValidModule(ch, (short)1);
		// A valid first byte waits in state 31 for the second; anything else drops the sequence.
		if (m_Aigu1 != (byte)-1)
			m_State = 31;
		else
			m_State = 0;
	}

	void IdentRom() {
		byte[] szRomId = new byte[40];

		szRomId[0] = 0x01;
		szRomId[1] = 0x50;
		szRomId[2] = 0x76;
		szRomId[3] = 0x32;
		szRomId[4] = 0x04;
		((Javelin)m_Parent).Write(szRomId, 5);
	}

	void IdentBlock1() {}

	void IdentBlock2() {}

	void SendCorrectionOrBackspace()
	{
		// Emulation 3 outside Teleinfo sends the 'G' function key instead of a raw BS.
		if (m_EmulId == 3 && TeleinfoMode == false)
			SendKey((byte)'G');
		else {
			byte[] buf = new byte[1];
			buf[0] = 0x08;

			((Javelin)m_Parent).Write(buf, 1);
		}
	}

	void SendEnvoiOrReturn()
	{
		// Emulation 3 outside Teleinfo sends the 'A' function key instead of a raw CR.
		if (m_EmulId == 3 && TeleinfoMode == false)
			SendKey((byte)'A');
		else {
			byte[] buf = new byte[1];
			buf[0] = 0x0D;

			((Javelin)m_Parent).Write(buf, 1);
		}
	}

	/////////////////////////////////////////////////////////////////////////////
	// Specific
	/////////////////////////////////////////////////////////////////////////////
	void FromKbVT100(KeyEvent event, boolean bCntrl, boolean bShift) {
		// handles only the VT100-VT52 2 ways special keys
		byte len = 0;
		byte[] buf = new byte[5];
		int key = (int)event.getKeyChar();
		switch (key) {
		case 0x08:
			// DEL is sent when exactly one of m_bBSSendsDEL and Shift is true, so Shift inverts
			// the configured backspace.
			if (m_bBSSendsDEL ^ bShift)
				SendFromKeyboard((byte)0x7f);
			else ConfigurableKbd(key, bCntrl, bShift);
			break;

		case '\t':
			ConfigurableKbd(key, bCntrl, bShift);
			break;

		case 0x0A:
		case 0x0D:
			// Shift+Enter in application mode sends ESC ? M under VT52, otherwise SS3 (0x8F) M.
			if (bShift && m_fAppMode) {
				if (m_fVT52) {
					buf[len++] = 0x1B;
					buf[len++] = '?';
					buf[len++] = 'M';
					SendKbStr(buf, len);
				} else {
					buf[len++] = (byte)0x8F;
					buf[len++] = 'M';
					VTReport(buf, len); // SS3
				}
				break;
			}
			ConfigurableKbd(key, bCntrl, bShift);
			// With LNM set, a LF follows whatever the configured Enter key sent.
			if (m_fLNM)
				SendFromKeyboard((byte)0x0A);
			break;
		case 0x1B: // sends a single ESC
			SendFromKeyboard((byte)0x1B);
			break;

		default:
			switch (event.getKeyCode()) {
			case KeyEvent.VK_F1:
			case KeyEvent.VK_F2:
			case KeyEvent.VK_F3:
			case KeyEvent.VK_F4:
			case KeyEvent.VK_F5:
			case KeyEvent.VK_F6:
			case KeyEvent.VK_F7:
			case KeyEvent.VK_F8:
			case KeyEvent.VK_F9:
			case KeyEvent.VK_F10:
			case KeyEvent.VK_F11:
			case KeyEvent.VK_F12:
			case KeyEvent.VK_INSERT:
			case KeyEvent.VK_DELETE:
			case KeyEvent.VK_HOME:
			case KeyEvent.VK_END:
			case KeyEvent.VK_PAGE_UP:
			case KeyEvent.VK_PAGE_DOWN:
				ConfigurableKbd(event.getKeyCode(), bCntrl, bShift);
				return;

			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_UP:
			case KeyEvent.VK_DOWN:
				// The built-in arrow sequence is used only when ConfigurableKbd did not handle the
				// key.
				if (!ConfigurableKbd(event.getKeyCode(), bCntrl, bShift)) VTArrow(event.getKeyCode());
				return;
			case KeyEvent.VK_NUMPAD0:
			case KeyEvent.VK_NUMPAD1:
			case KeyEvent.VK_NUMPAD2:
			case KeyEvent.VK_NUMPAD3:
			case KeyEvent.VK_NUMPAD4:
			case KeyEvent.VK_NUMPAD5:
			case KeyEvent.VK_NUMPAD6:
			case KeyEvent.VK_NUMPAD7:
			case KeyEvent.VK_NUMPAD8:
			case KeyEvent.VK_NUMPAD9:
				VTKeyPad(event.getKeyChar(), bCntrl, bShift);
				return;

			default:
				if (event.getKeyChar() != 0) SendFromKeyboard((byte)event.getKeyChar());
			}
		}
	}

	void FromKbTeletel(KeyEvent event, boolean bCntrl, boolean bShift) {
		// A configured mapping takes precedence; the defaults below apply only to unhandled keys,
		// and navigation keys capture the frame before sending.
		if (!ConfigurableKbd(event.getKeyCode(), bCntrl, bShift)) {
			switch (event.getKeyCode()) {

			case KeyEvent.VK_BACK_SPACE:
			case KeyEvent.VK_LEFT:
				SendCorrectionOrBackspace();
				break;

			case KeyEvent.VK_TAB:
				((Javelin)m_Parent).m_CaptFile.CaptureFrame();
				SendKey((byte)'C');
				break;
			case KeyEvent.VK_ENTER:
				((Javelin)m_Parent).m_CaptFile.CaptureFrame();
				SendEnvoiOrReturn();
				break;
			case KeyEvent.VK_PAGE_UP:
				((Javelin)m_Parent).m_CaptFile.CaptureFrame();
				SendKey((byte)'B');
				break;
			case KeyEvent.VK_PAGE_DOWN:
				((Javelin)m_Parent).m_CaptFile.CaptureFrame();
				SendKey((byte)'H');
				break;
			case KeyEvent.VK_END:
				((Javelin)m_Parent).m_CaptFile.CaptureFrame();
				SendKey((byte)'D');
				break;
			case KeyEvent.VK_HOME:
				((Javelin)m_Parent).m_CaptFile.CaptureFrame();
				SendKey((byte)'F');
				break;
			case KeyEvent.VK_UP:
				((Javelin)m_Parent).m_CaptFile.CaptureFrame();
				SendKey((byte)'B');
				break;
			case KeyEvent.VK_RIGHT:
				((Javelin)m_Parent).m_CaptFile.CaptureFrame();
				SendKey((byte)'E');
				break;
			case KeyEvent.VK_DOWN:
				((Javelin)m_Parent).m_CaptFile.CaptureFrame();
				SendKey((byte)'H');
				break;

			case KeyEvent.VK_NUMPAD0:
			case KeyEvent.VK_NUMPAD1:
			case KeyEvent.VK_NUMPAD2:
			case KeyEvent.VK_NUMPAD3:
			case KeyEvent.VK_NUMPAD4:
			case KeyEvent.VK_NUMPAD5:
			case KeyEvent.VK_NUMPAD6:
			case KeyEvent.VK_NUMPAD7:
			case KeyEvent.VK_NUMPAD8:
			case KeyEvent.VK_NUMPAD9:
				// Shifted keypad digits go through VTKeyPad; unshifted ones send the digit itself.
				if (bShift) VTKeyPad(event.getKeyChar(), bCntrl, bShift);
				else SendFromKeyboard((byte)event.getKeyChar());
				break;

			case KeyEvent.VK_DELETE:
				SendKey((byte)'G');
				break;
			case 0xF003:
				CnxFin(); // ends the connection
				break;
			default:
				SendDown(event.getKeyCode(), event);
				break;
			}
		}
	}

	public boolean IsMinitelDevice() {return false;}

	public void PutOctet(byte ch) {  }

	void StartPrinter() {

		// Browser applets need an explicit file access grant before the raw printer file can be
		// opened.
		if (BrowserDetect.isNetscape()) {
			((Javelin)m_Parent).Trace("Start Printer: In the case of Netscape browser, try to open the target");
			PrivilegeManager.enablePrivilege("UniversalFileAccess");
			((Javelin)m_Parent).Trace("open : Privileges enabled.");
		} else if (BrowserDetect.isIE()) {
			((Javelin)m_Parent).Trace("Start Printer: In the case of on IE browser, try to open the target...");
			PolicyEngine.assertPermission(PermissionID.FILEIO);
			((Javelin)m_Parent).Trace("open : Privileges enabled.");
		}

		try {

			m_fo = new FileOutputStream(((Javelin)m_Parent).RawPrinter);

			m_PrtBuf = new ByteArrayOutputStream();
			m_PrintStarted = true;
			m_wXparentState = 0;
			m_bIgnoreNextChar = false;
		} catch (IOException e) {}
	}

	void StopPrinter() {

		try {

			// Bytes gathered during printing are written in one call; m_PrintStarted is cleared
			// only if write, flush and close all succeed.
			m_fo.write(m_PrtBuf.toByteArray(), 0, m_PrtBuf.size());
			m_PrtBuf.reset();
			m_fo.flush();
			m_fo.close();
			m_PrintStarted = false;
		} catch (IOException e) {}
	}

}
