package com.welvedor.vdx;
import com.welvedor.twinj.ConfKeys;
import com.welvedor.twinj.Javelin;
import java.awt.Component;
import java.awt.Panel;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Properties;

/**
 * AWT panel for a VT52/ANSI terminal that turns key presses into the byte sequences it sends,
 * using fixed sequences or a per-key table.
 */
public class TerminalVT extends Panel implements FocusListener, KeyListener
{

	Properties m_Props;
	private Component m_Parent = null;
	/**
	 * When true, arrows and keypad send ESC-prefixed VT52 sequences through SendKbStr; otherwise
	 * ANSI sequences go through VTReport.
	 */
	private boolean m_fVT52;
	/**
	 * In ANSI mode this flag picks which one-byte prefix VTArrow puts before the arrow letter.
	 */
	private boolean m_fCkMode;
	/**
	 * When true, keypad digits and * + - . send application sequences instead of the plain
	 * character.
	 */
	private boolean m_fAppMode;
	/**
	 * 64 slots indexed by FindConfKey; it stays null until LoadKbdFromRC runs, and ConfigurableKbd
	 * indexes it without a null check.
	 */
	private ConfKeys m_ConfKeys[];

	/**
	 * Maps a key and its modifiers to a slot in m_ConfKeys, or returns -1 if the key has no slot;
	 * the highest slot it can give is 59, inside the 64-slot table.
	 */
	short	FindConfKey(int key, boolean bCntrl, boolean bShft)
	{
		short kIndex;

		switch(key)
		{
			case KeyEvent.VK_PAGE_UP:
				kIndex = (short)(0);

				// Shift moves Page Up, Page Down, End and Home up 16 slots, to 16-19.
				if (bShft)
					kIndex+= 16;
				break;
			case KeyEvent.VK_PAGE_DOWN:
				kIndex = (short)(1);

				if (bShft)
					kIndex += 16;

				break;
			case KeyEvent.VK_END:
				kIndex = (short)(2);

				if (bShft)
					kIndex += 16;
				break;
			case KeyEvent.VK_HOME:
				kIndex = (short)(3);

				if (bShft)
					kIndex += 16;
				break;

			// Insert, Delete and the keypad punctuation ignore both Ctrl and Shift.
			case KeyEvent.VK_INSERT:
				return(4);
			case KeyEvent.VK_DELETE:
				return(5);
			case KeyEvent.VK_BACK_SPACE:
				kIndex = (short)(6);
				// Shift adds 15 here, not 16, so Shift+Backspace gives slot 21 and Shift+Tab gives
				// 22.
				if (bShft)
					kIndex += 15;
				break;
			case KeyEvent.VK_TAB:
				kIndex = (short)(7);
				if (bShft)
					kIndex += 15;
				break;

			case '*':
				return(8);
			case '+':
				return(9);
			case ',':
				return(10);
			case '-':
				return(11);
			case '.':
				return(12);
			case '/':
				return(13);
			// VK_ENTER is '\n', so a raw '\r' needs its own case to reach the same slot.
			case KeyEvent.VK_ENTER:
			case '\r':
				kIndex = (short)(14);
				// Shift+Enter lands in slot 20.
				if (bShft)
					kIndex += 6;
				break;

			case KeyEvent.VK_F1:		// Shift is only taken into account for F1 and F2
			case KeyEvent.VK_F2:
				// Function key codes are consecutive, so F1 is 24 and F12 is 35; Ctrl adds 16
				// (Ctrl+F1 is 40, Ctrl+F12 is 51); Ctrl+Shift+F2 is 24+1+16+10 = 51.
				kIndex = (short)(24+(key-KeyEvent.VK_F1));
				if (bCntrl)
					kIndex+=16;
				if (bShft)
					kIndex+=10;
				break;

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
				kIndex = (short)(24+(key-KeyEvent.VK_F1));
				if (bCntrl)
					kIndex+=16;
				break;

			case KeyEvent.VK_UP:		// VT-100 specific keys
				kIndex = (short)(56);
				break;
			case KeyEvent.VK_DOWN:
				kIndex = (short)(57);
				break;
			case KeyEvent.VK_LEFT:
				kIndex = (short)(58);
				break;
			case KeyEvent.VK_RIGHT:
				kIndex = (short)(59);
				break;

			default:
				return -1;
		}

		return kIndex;
	}


	/*****************************************************************************
	 * Sets the configuration properties, unless they have already been set.
	 */
	public void setTerminalProperties(Properties p)
	{
		if(m_Props == null)
			m_Props = p;
	}
	/**
	 * Stores one "name=value" string in m_Props, creating it first if needed; once created here, a
	 * later setTerminalProperties call is ignored.
	 */
	void	 HandleClientProperties(String str)
	{
		int index;
		if(m_Props == null)	m_Props = new Properties();
		// Splits at the first '=', so "a=b=c" stores key "a" with value "b=c"; a string without
		// '=' is dropped, and a repeated name overwrites the earlier value.
		if( (index = str.indexOf("=")) != -1)
		{
			String Param = str.substring(0, index);
			String Value = str.substring(index+1);
			m_Props.put(Param, Value);
		}
	}
	/**
	 * A property that is present, even with an empty value, replaces the default; a null p or a
	 * missing tag keeps ck unchanged, including a null ck.
	 */
	ConfKeys checkPrgmKey( Properties p,  String tag,  ConfKeys ck)
	{
		String val = null;
		if( p != null && ( val=p.getProperty(tag) ) != null)
		{
			return(new ConfKeys(val));
		}
		else
			return(ck);
	}

	/**
	 * Sends the table entry for a configurable key and returns true; an entry with length 0 or
	 * text "null" counts as unset and gives false, so the caller sends its own default. Requires
	 * LoadKbdFromRC to have filled the slot.
	 */
	boolean ConfigurableKbd( int key,  boolean bCntrl,  boolean bShft)
	{
		int i;
		// determine which one of the configurable keys were pressed
		if( (i=FindConfKey(key, bCntrl, bShft)) != -1 &&
		m_ConfKeys[i].len != 0 &&
		(new String(m_ConfKeys[i].keyStr)).compareTo("null") != 0)
		{
			// Only unmodified navigation keys trigger a capture, and it happens before the key's
			// bytes are sent; m_Parent must be a Javelin or the cast throws.
			if(!bCntrl && !bShft)
			{
				switch(key)
				{
					case KeyEvent.VK_PAGE_UP:
					case KeyEvent.VK_PAGE_DOWN:
					case KeyEvent.VK_END:
					case KeyEvent.VK_HOME:
					case KeyEvent.VK_UP:
					case KeyEvent.VK_DOWN:
					case KeyEvent.VK_RIGHT:
					case KeyEvent.VK_TAB:
					case KeyEvent.VK_ENTER:
						((Javelin)(Object)m_Parent).m_CaptFile.CaptureFrame();
					default:
						;
				}
			}

			VTReport(m_ConfKeys[i].keyStr, m_ConfKeys[i].len);
			return true;
		}
		else
			return false;
	}

	/**
	 * Builds the key table from a built-in set chosen by code (1 or 2) and then lets properties in
	 * p override single slots.
	 */
	void LoadKbdFromRC(short code, Properties p)
	{
		// Always replaces the whole table, so earlier mappings and overrides are lost; for a code
		// other than 1 or 2 every slot starts null and only slots named by a property get a value.
		m_ConfKeys = new ConfKeys[64];
		switch(code)
		{
			case 1:
				m_ConfKeys[0] = new ConfKeys((new Byte((byte)'\23')), (new Byte((byte)'B'))); // Page Up
				m_ConfKeys[1] = new ConfKeys((new Byte((byte)'\23')), (new Byte((byte)'H'))); // Page Down
				m_ConfKeys[2] = new ConfKeys((new Byte((byte)'\23')), (new Byte((byte)'D'))); // End
				m_ConfKeys[3] = new ConfKeys((new Byte((byte)'\23')), (new Byte((byte)'F'))); // Home
				m_ConfKeys[4] = new ConfKeys((new Byte((byte)'\23')), (new Byte((byte)'2'))); // Insert
				m_ConfKeys[5] = new ConfKeys((new Byte((byte)'\23')), (new Byte((byte)'G'))); // Delete
				m_ConfKeys[6] = new ConfKeys((new Byte((byte)'\23')), (new Byte((byte)'G'))); // Backspace
				m_ConfKeys[7] = new ConfKeys((new Byte((byte)'\23')), (new Byte((byte)'C'))); // tab
				m_ConfKeys[8] = new ConfKeys((new Byte((byte)'*')));
				m_ConfKeys[9] = new ConfKeys((new Byte((byte)'+')));
				m_ConfKeys[10] = new ConfKeys((new Byte((byte)',')));
				m_ConfKeys[11] = new ConfKeys((new Byte((byte)'-')));
				m_ConfKeys[12] = new ConfKeys((new Byte((byte)'.')));
				m_ConfKeys[13] = new ConfKeys((new Byte((byte)'/')));
				m_ConfKeys[14] = new ConfKeys((new Byte((byte)'\23')), (new Byte((byte)'A')));

				m_ConfKeys[15] =  new ConfKeys();
				m_ConfKeys[16] =  new ConfKeys();
				m_ConfKeys[17] =  new ConfKeys();
				m_ConfKeys[18] =  new ConfKeys();
				m_ConfKeys[19] =  new ConfKeys();
				m_ConfKeys[20] =  new ConfKeys();
				m_ConfKeys[21] =  new ConfKeys();
				m_ConfKeys[22] =  new ConfKeys();
				m_ConfKeys[23] =  new ConfKeys();
				m_ConfKeys[24] = new ConfKeys((new Byte((byte)'\033')), (new Byte((byte)'[')), (new Byte((byte)'M')));
				m_ConfKeys[25] = new ConfKeys((new Byte((byte)'\033')), (new Byte((byte)'[')), (new Byte((byte)'N')));
				m_ConfKeys[26] = new ConfKeys((new Byte((byte)'\033')), (new Byte((byte)'[')), (new Byte((byte)'O')));
				m_ConfKeys[27] = new ConfKeys((new Byte((byte)'\033')), (new Byte((byte)'[')), (new Byte((byte)'P')));
				m_ConfKeys[28] = new ConfKeys((new Byte((byte)'\033')), (new Byte((byte)'[')), (new Byte((byte)'Q')));
				m_ConfKeys[29] = new ConfKeys((new Byte((byte)'\033')), (new Byte((byte)'[')), (new Byte((byte)'R')));
				m_ConfKeys[30] = new ConfKeys((new Byte((byte)'\033')), (new Byte((byte)'[')), (new Byte((byte)'S')));
				m_ConfKeys[31] = new ConfKeys((new Byte((byte)'\033')), (new Byte((byte)'[')), (new Byte((byte)'T')));
				m_ConfKeys[32] = new ConfKeys((new Byte((byte)'\033')), (new Byte((byte)'[')), (new Byte((byte)'U')));
				m_ConfKeys[33] = new ConfKeys((new Byte((byte)'\033')), (new Byte((byte)'[')), (new Byte((byte)'V')));
				m_ConfKeys[34] = new ConfKeys((new Byte((byte)'\033')), (new Byte((byte)'[')), (new Byte((byte)'W')));
				m_ConfKeys[35] = new ConfKeys((new Byte((byte)'\033')), (new Byte((byte)'[')), (new Byte((byte)'X')));

				m_ConfKeys[36] =  new ConfKeys();
				m_ConfKeys[37] =  new ConfKeys();
				m_ConfKeys[38] =  new ConfKeys();
				m_ConfKeys[39] =  new ConfKeys();

				m_ConfKeys[40] =  new ConfKeys((new Byte((byte)0x9B)), (new Byte((byte)'2')), (new Byte((byte)'8')), (new Byte((byte)'~')));
				m_ConfKeys[41] =  new ConfKeys();
				m_ConfKeys[42] =  new ConfKeys((new Byte((byte)0x9B)), (new Byte((byte)'2')), (new Byte((byte)'5')), (new Byte((byte)'~')));
				m_ConfKeys[43] =  new ConfKeys((new Byte((byte)0x9B)), (new Byte((byte)'2')), (new Byte((byte)'6')), (new Byte((byte)'~')));
				m_ConfKeys[44] =  new ConfKeys();
				m_ConfKeys[45] =  new ConfKeys();

				m_ConfKeys[46] =  new ConfKeys((new Byte((byte)0x9B)), (new Byte((byte)'3')), (new Byte((byte)'1')), (new Byte((byte)'~')));		// F17
				m_ConfKeys[47] =  new ConfKeys((new Byte((byte)0x9B)), (new Byte((byte)'3')), (new Byte((byte)'2')), (new Byte((byte)'~')));		// F18
				m_ConfKeys[48] =  new ConfKeys((new Byte((byte)0x9B)), (new Byte((byte)'3')), (new Byte((byte)'3')), (new Byte((byte)'~')));		// F19
				m_ConfKeys[49] =  new ConfKeys((new Byte((byte)0x9B)), (new Byte((byte)'3')), (new Byte((byte)'4')), (new Byte((byte)'~')));		// F20

				m_ConfKeys[50] =  new ConfKeys();
				m_ConfKeys[51] =  new ConfKeys();
				m_ConfKeys[52] =  new ConfKeys();
				m_ConfKeys[53] =  new ConfKeys();
				m_ConfKeys[54] =  new ConfKeys();
				m_ConfKeys[55] =  new ConfKeys();

				m_ConfKeys[56] =  new ConfKeys((new Byte((byte)'\23')), (new Byte((byte)'B'))); // Up
				m_ConfKeys[57] =  new ConfKeys((new Byte((byte)'\23')), (new Byte((byte)'H'))); // Down
				m_ConfKeys[58] =  new ConfKeys((new Byte((byte)'\23')), (new Byte((byte)'G'))); // Left
				m_ConfKeys[59] =  new ConfKeys((new Byte((byte)'\23')), (new Byte((byte)'E'))); // Right

				m_ConfKeys[60] =  new ConfKeys();
				m_ConfKeys[61] =  new ConfKeys();
				m_ConfKeys[62] =  new ConfKeys();
				m_ConfKeys[63] =  new ConfKeys();
				break;
			case 2:
				m_ConfKeys[0] =  new ConfKeys();
				m_ConfKeys[1] =  new ConfKeys();
				m_ConfKeys[2] =  new ConfKeys();
				m_ConfKeys[3] =  new ConfKeys();
				m_ConfKeys[4] =  new ConfKeys();
				m_ConfKeys[5] =  new ConfKeys();
				m_ConfKeys[6] =  new ConfKeys();
				m_ConfKeys[7] =  new ConfKeys();
				m_ConfKeys[8] = new ConfKeys((new Byte((byte)'*')));
				m_ConfKeys[9] = new ConfKeys((new Byte((byte)'+')));
				m_ConfKeys[10] = new ConfKeys((new Byte((byte)',')));
				m_ConfKeys[11] = new ConfKeys((new Byte((byte)'-')));
				m_ConfKeys[12] = new ConfKeys((new Byte((byte)'.')));
				m_ConfKeys[13] = new ConfKeys((new Byte((byte)'/')));
				m_ConfKeys[14] = new ConfKeys((new Byte((byte)'\r')));

				m_ConfKeys[15] =  new ConfKeys();
				m_ConfKeys[16] =  new ConfKeys();
				m_ConfKeys[17] =  new ConfKeys();
				m_ConfKeys[18] =  new ConfKeys();
				m_ConfKeys[19] =  new ConfKeys();
				m_ConfKeys[20] =  new ConfKeys();
				m_ConfKeys[21] =  new ConfKeys();
				m_ConfKeys[22] =  new ConfKeys();
				m_ConfKeys[23] =  new ConfKeys();
				m_ConfKeys[24] = new ConfKeys((new Byte((byte)'\033')), (new Byte((byte)'P')));
				m_ConfKeys[25] = new ConfKeys((new Byte((byte)'\033')), (new Byte((byte)'Q')));
				m_ConfKeys[26] = new ConfKeys((new Byte((byte)'\033')), (new Byte((byte)'R')));
				m_ConfKeys[27] = new ConfKeys((new Byte((byte)'\033')), (new Byte((byte)'S')));
				m_ConfKeys[28] =  new ConfKeys();
				m_ConfKeys[29] =  new ConfKeys();
				m_ConfKeys[30] =  new ConfKeys();
				m_ConfKeys[31] =  new ConfKeys();
				m_ConfKeys[32] =  new ConfKeys();
				m_ConfKeys[33] =  new ConfKeys();
				m_ConfKeys[34] =  new ConfKeys();
				m_ConfKeys[35] =  new ConfKeys();

				m_ConfKeys[36] =  new ConfKeys();
				m_ConfKeys[37] =  new ConfKeys();
				m_ConfKeys[38] =  new ConfKeys();
				m_ConfKeys[39] =  new ConfKeys();

				m_ConfKeys[40] =  new ConfKeys();
				m_ConfKeys[41] =  new ConfKeys();
				m_ConfKeys[42] =  new ConfKeys();
				m_ConfKeys[43] =  new ConfKeys();
				m_ConfKeys[44] =  new ConfKeys();
				m_ConfKeys[45] =  new ConfKeys();

				m_ConfKeys[46] =  new ConfKeys();
				m_ConfKeys[47] =  new ConfKeys();
				m_ConfKeys[48] =  new ConfKeys();
				m_ConfKeys[49] =  new ConfKeys();

				m_ConfKeys[50] =  new ConfKeys();
				m_ConfKeys[51] =  new ConfKeys();
				m_ConfKeys[52] =  new ConfKeys();
				m_ConfKeys[53] =  new ConfKeys();
				m_ConfKeys[54] =  new ConfKeys();
				m_ConfKeys[55] =  new ConfKeys();

				m_ConfKeys[56] =  new ConfKeys((new Byte((byte)'\23')), (new Byte((byte)'B'))); // Up
				m_ConfKeys[57] =  new ConfKeys((new Byte((byte)'\23')), (new Byte((byte)'H'))); // Down
				m_ConfKeys[58] =  new ConfKeys((new Byte((byte)'\23')), (new Byte((byte)'G'))); // Left
				m_ConfKeys[59] =  new ConfKeys((new Byte((byte)'\23')), (new Byte((byte)'E'))); // Right

				m_ConfKeys[60] =  new ConfKeys();
				m_ConfKeys[61] =  new ConfKeys();
				m_ConfKeys[62] =  new ConfKeys();
				m_ConfKeys[63] =  new ConfKeys();
				break;
			default:
				;
		}

		// Overrides must run after the defaults so a property wins over the built-in entry.
		m_ConfKeys[0] = checkPrgmKey(p, "kpgup", m_ConfKeys[0]);
		m_ConfKeys[1] = checkPrgmKey(p, "kpgdn", m_ConfKeys[1]);
		m_ConfKeys[2] = checkPrgmKey(p, "kend", m_ConfKeys[2]);
		m_ConfKeys[3] = checkPrgmKey(p, "khome", m_ConfKeys[3]);
		m_ConfKeys[4] = checkPrgmKey(p, "kins", m_ConfKeys[4]);
		m_ConfKeys[5] = checkPrgmKey(p, "kdel", m_ConfKeys[5]);
		m_ConfKeys[6] = checkPrgmKey(p, "kback", m_ConfKeys[6]);
		m_ConfKeys[7] = checkPrgmKey(p, "ktab", m_ConfKeys[7]);
		m_ConfKeys[8] = checkPrgmKey(p, "kmul", m_ConfKeys[8]);
		m_ConfKeys[9] = checkPrgmKey(p, "kplus", m_ConfKeys[9]);
		m_ConfKeys[10] = checkPrgmKey(p, "kcomma", m_ConfKeys[10]);
		m_ConfKeys[11] = checkPrgmKey(p, "kminus", m_ConfKeys[11]);
		m_ConfKeys[12] = checkPrgmKey(p, "kdot", m_ConfKeys[12]);
		m_ConfKeys[13] = checkPrgmKey(p, "kdivide", m_ConfKeys[13]);
		m_ConfKeys[14] = checkPrgmKey(p, "kenter", m_ConfKeys[14]);

		// Slot 15 is read from the property "xxx"; FindConfKey never returns 15.
		m_ConfKeys[15] = checkPrgmKey(p, "xxx", m_ConfKeys[15]);
		m_ConfKeys[16] = checkPrgmKey(p, "kspgup", m_ConfKeys[16]);
		m_ConfKeys[17] = checkPrgmKey(p, "kspgdn", m_ConfKeys[17]);
		m_ConfKeys[18] = checkPrgmKey(p, "ksend", m_ConfKeys[18]);
		m_ConfKeys[19] = checkPrgmKey(p, "kshome", m_ConfKeys[19]);
		m_ConfKeys[20] = checkPrgmKey(p, "ksins", m_ConfKeys[20]);
		m_ConfKeys[21] = checkPrgmKey(p, "ksdel", m_ConfKeys[21]);
		m_ConfKeys[22] = checkPrgmKey(p, "ksback", m_ConfKeys[22]);
		m_ConfKeys[23] = checkPrgmKey(p, "kstab", m_ConfKeys[23]);

		m_ConfKeys[24] = checkPrgmKey(p, "kf1", m_ConfKeys[24]);
		m_ConfKeys[25] = checkPrgmKey(p, "kf2", m_ConfKeys[25]);
		m_ConfKeys[26] = checkPrgmKey(p, "kf3", m_ConfKeys[26]);
		m_ConfKeys[27] = checkPrgmKey(p, "kf4", m_ConfKeys[27]);
		m_ConfKeys[28] = checkPrgmKey(p, "kf5", m_ConfKeys[28]);
		m_ConfKeys[29] = checkPrgmKey(p, "kf6", m_ConfKeys[29]);
		m_ConfKeys[30] = checkPrgmKey(p, "kf7", m_ConfKeys[30]);
		m_ConfKeys[31] = checkPrgmKey(p, "kf8", m_ConfKeys[31]);
		m_ConfKeys[32] = checkPrgmKey(p, "kf9", m_ConfKeys[32]);
		m_ConfKeys[33] = checkPrgmKey(p, "kf10", m_ConfKeys[33]);
		m_ConfKeys[34] = checkPrgmKey(p, "kf11", m_ConfKeys[34]);
		m_ConfKeys[35] = checkPrgmKey(p, "kf12", m_ConfKeys[35]);

		// Slots 36-39, 52-55 and 60-63 have no property tag and keep their built-in entries.
		m_ConfKeys[40] = checkPrgmKey(p, "kcf1", m_ConfKeys[40]);
		m_ConfKeys[41] = checkPrgmKey(p, "kcf2", m_ConfKeys[41]);
		m_ConfKeys[42] = checkPrgmKey(p, "kcf3", m_ConfKeys[42]);
		m_ConfKeys[43] = checkPrgmKey(p, "kcf4", m_ConfKeys[43]);
		m_ConfKeys[44] = checkPrgmKey(p, "kcf5", m_ConfKeys[44]);
		m_ConfKeys[45] = checkPrgmKey(p, "kcf6", m_ConfKeys[45]);

		m_ConfKeys[46] = checkPrgmKey(p, "kcf7", m_ConfKeys[46]);
		m_ConfKeys[47] = checkPrgmKey(p, "kcf8", m_ConfKeys[47]);
		m_ConfKeys[48] = checkPrgmKey(p, "kcf9", m_ConfKeys[48]);
		m_ConfKeys[49] = checkPrgmKey(p, "kcf10", m_ConfKeys[49]);
		m_ConfKeys[50] = checkPrgmKey(p, "kcf11", m_ConfKeys[50]);
		m_ConfKeys[51] = checkPrgmKey(p, "kcf12", m_ConfKeys[51]);

		m_ConfKeys[56] = checkPrgmKey(p, "karup", m_ConfKeys[56]);
		m_ConfKeys[57] = checkPrgmKey(p, "kardown", m_ConfKeys[57]);
		m_ConfKeys[58] = checkPrgmKey(p, "karleft", m_ConfKeys[58]);
		m_ConfKeys[59] = checkPrgmKey(p, "karright", m_ConfKeys[59]);
	}

	/**
	 * VT52 mode sends ESC plus the direction letter; ANSI mode sends a one-byte prefix plus the
	 * same letter.
	 */
	void	VTArrow(int key)
	{
		byte buf[] = new byte[5];
		int len = 0;

		if(m_fVT52)
		{
			switch(key)
			{
				case KeyEvent.VK_UP:
					buf[len++] = '\033';
					buf[len++] = 'A';
					SendKbStr(buf, len);
					break;
				case KeyEvent.VK_DOWN:
					buf[len++] = '\033';
					buf[len++] = 'B';
					SendKbStr(buf, len);
					break;
				case KeyEvent.VK_RIGHT:
					buf[len++] = '\033';
					buf[len++] = 'C';
					SendKbStr(buf, len);
					break;
				case KeyEvent.VK_LEFT:
					buf[len++] = '\033';
					buf[len++] = 'D';
					SendKbStr(buf, len);
					break;

			}
		}
		else
		{
			buf[len++] = m_fCkMode ? (byte)0x8F : (byte)0x9B;
			switch(key)
			{
				case KeyEvent.VK_UP:
					buf[len++] = 'A';
					break;
				case KeyEvent.VK_DOWN:
					buf[len++] = 'B';
					break;
				case KeyEvent.VK_RIGHT:
					buf[len++] = 'C';
					break;
				case KeyEvent.VK_LEFT:
					buf[len++] = 'D';
					break;
			}
			VTReport(buf, len);

		}
	}
	/**
	 * Returns false for keys other than keypad digits and * + - ., so the caller can handle them;
	 * ',' and '/' also return false here although FindConfKey has slots for them.
	 */
	boolean	VTKeyPad(int key,  boolean bCntrl,  boolean bShft)
	{
		byte buf[] = new byte[5];
		int len = 0;

		// VT52 numeric mode sends the plain character without consulting the configurable table.
		if(m_fVT52)
			switch(key)
			{
					case '*':
						if(m_fAppMode)
						{
							buf[len++] = '\033';
							buf[len++] = '?';
							buf[len++] = 'M';
							SendKbStr(buf, len);
						}
						else	// Send unmoditifed
							SendFromKeyboard((byte)'*');
						break;

					case '+':
						if(m_fAppMode)
						{
							buf[len++] = '\033';
							buf[len++] = '?';
							buf[len++] = 'l';
							SendKbStr(buf, len);
						}
						else // Send unmoditifed
							SendFromKeyboard((byte)'+');
						break;

					case '-':
						if(m_fAppMode)
						{
							buf[len++] = '\033';
							buf[len++] = '?';
							buf[len++] = 'm';
							SendKbStr(buf, len);
						}
						else	// Send unmoditifed
							SendFromKeyboard((byte)'-');
						break;

					case '.':
						if(m_fAppMode)
						{
							buf[len++] = '\033';
							buf[len++] = '?';
							buf[len++] = 'n';
							SendKbStr(buf, len);
						}
						else	// Send unmoditifed
							SendFromKeyboard((byte)'.');
						break;

					case '0':
					case '1':
					case '2':
					case '3':
					case '4':
					case '5':
					case '6':
					case '7':
					case '8':
					case '9':
						if(m_fAppMode)
						{
							buf[len++] = '\033';
							buf[len++] = '?';
							// Maps '0'..'9' to 'p'..'y': for '5', 53 - 48 + 0x70 = 0x75, which is
							// 'u'.
							buf[len++] = (byte)(key-48+0x70);
							SendKbStr(buf, len);
						}
						else	// Send unmoditifed
							SendFromKeyboard((byte)key);
						break;

					default:
						return false;
			}
		else // ANSI MODE
			switch(key)
			{
					case '*':
						if(m_fAppMode)
						{
							buf[len++] = (byte)0x8f;
							buf[len++] = 'M';
							VTReport(buf, len);
						}
						else			// Send unmoditifed
							if(!ConfigurableKbd(key, bCntrl, bShft))
								SendFromKeyboard((byte)'*');
						break;

					case '+':
						if(m_fAppMode)
						{
							buf[len++] = (byte)0x8f;
							buf[len++] = 'l';
							VTReport(buf, len);
						}
						else			// Send unmoditifed
							if(!ConfigurableKbd(key, bCntrl, bShft))
								SendFromKeyboard((byte)'+');
						break;

					case '-':
						if(m_fAppMode)
						{
							buf[len++] = (byte)0x8f;
							buf[len++] = 'm';
							VTReport(buf, len);
						}
						else
							if(!ConfigurableKbd(key, bCntrl, bShft))
								SendFromKeyboard((byte)'-');
						break;

					case '.':
						if(m_fAppMode)
						{
							buf[len++] = (byte)0x8f;
							buf[len++] = 'n';
							VTReport(buf, len);
						}
						else			// Send unmoditifed
							if(!ConfigurableKbd(key, bCntrl, bShft))
								SendFromKeyboard((byte)'.');
						break;

					case '0':
					case '1':
					case '2':
					case '3':
					case '4':
					case '5':
					case '6':
					case '7':
					case '8':
					case '9':
						if(m_fAppMode)
						{
							buf[len++] = (byte)0x8f;
							buf[len++] = (byte)(key-48+0x70);
							VTReport(buf, len);
						}
						else	// Send unmoditifed
							if(!ConfigurableKbd(key, bCntrl, bShft))
								SendFromKeyboard((byte)key);
						break;

					default:
						return false;
			}
		return true;
	}

	/**
	 * ASCII only; other Unicode digits return false.
	 */
	public boolean isdigit(char c)
	{
		if(c >= '0' && c <= '9')
			return(true);
		return(false);
	}

	public boolean isxdigit(char c)
	{
		if(c >= 'A' && c <= 'F')
			return(true);

		if(c >= 'a' && c <= 'f')
			return(true);

		return(isdigit(c));
	}

	public boolean isalnum(char c)
	{
		if(c >= 'A' && c <= 'Z')
			return(true);
		if(c >= 'a' && c <= 'z')
			return(true);

		return(isdigit(c));
	}
	/**
	 * True for any character that is not an ASCII letter or digit, other than tab and space, so
	 * control and non-ASCII characters count as punctuation.
	 */
	public boolean ispunct(char c)
	{
		if(c == '\t' || c == ' ')
			return(false);
		return(!isalnum(c));
	}
}
