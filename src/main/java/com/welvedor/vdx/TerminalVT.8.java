package com.welvedor.vdx;

import com.welvedor.twinj.CDC;
import com.welvedor.twinj.Javelin;
import com.welvedor.twinj.Plot;
import com.welvedor.twinj.TWinFontVT;

import java.awt.Color;
import java.awt.Component;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class TerminalVT extends Panel implements FocusListener, KeyListener
{
    // Sorted keyword table, searched by CheckForKeyword()
    static final String[] FctStr = { "annu.", "annul", "annulation", "cnx",
            "correc", "correction", "cr", "cx", "enter", "envoi", "esc", "escape", "guide",
            "repet", "repetition", "retour", "return", "somm", "somm.",
            "sommaire", "suite" };
    static final int[] FctKeys = { 39, 39, 39, 61443, 37, 37, 10, 61443, 10,
            10, 27, 27, 35, 9, 9, 33, 10, 36, 36, 36, 34 };
    boolean m_disabledMouseConnect = false;
    boolean ctrlKeyPressed = false;

    private Component      m_Parent        = null;		    // Main window

    public Plot [][]           m_ScrMap        = null;		    // Display Map
    public boolean             m_bGrayScale;		        // true to use gray scale color palette
    public short m_ChrHeight, m_ChrWidth;		    // Character dimension
    public short m_WndHeight,  m_WndWidth;	    // Current Window size
    public int m_ScreenWidth, m_ScreenHeight;  // Screen size

    public boolean          m_fCarrier;         // TRUE if connected
    public boolean          m_fCommOpCl;        // Commercial opening/closing

    private char []         m_GnSet;            // Character Set GxX table
    private char            m_GLShift;          // GxX shifted in GL
    private char            m_GRShift;          // GxX shifted in GR
    private char            m_nSS3;             // G3 shifted in GL
    private char            m_nSS2;             // G2 shifted in GL
    private boolean         m_fNRCM;            // National replacement character mode

    public boolean          m_bCapGeminiIAN;    // Capture Gemini IAN request
    public boolean          m_bCapGeminiTAR;    // Capture Gemini TAR request

    public char             m_EmulId;           // Emulator type

    byte []        m_mpRxData;         // Mapping Local->ISO
    byte []        m_mpTxData;         // Mapping ISO->Local
    byte[][]            m_rgpmp;             // Conversions tables

    byte []        m_TabKbdDialect;   // Keyboard dialect selection table
    public int []         m_RgbColors;      // Color palette
    public int []         m_RgbBlack;        // Black and white Color palette

    // font
    public TWinFontVT    m_Font;             // Font

    boolean isclickable(char c)
    {
	return ispunct(c);
    }

    boolean isalphadot(char c)
    {
	switch (c) {
            case '-':
            case '.':
            case '/':
            case ':':
            case '@':
            case '_':
                return true;

        }
        
        return isalnum(c);
    }

    /**
     * Binary search of the keyword table.
     * @param Str word to look up
     * @return key code of the matching keyword, 0 otherwise
     */
    int CheckForKeyword(String Str)
    {
	int i;                      // Lo index
	int j;                      // Hi Index
	int k = 0;
	int result = 0;

	i = -1;
	j = FctStr.length;
	while (j - i > 1)
	{
	    k = (i + j) / 2;
	    if ((result = Str.toLowerCase().compareTo(FctStr[k])) == 0)
		return FctKeys[k];  // First match
	    if (result <= 0)
		j = k;
	    if (result >= 0)
		i = k;
	}

	return 0;
    }

    // URL Parsing
    // @param String
    // @return true if valid URL, false otherwise
    
    private boolean CheckForURL(String str)
    {
	if (str.startsWith("http"))
	    return true;
	if (str.startsWith("ftp"))
	    return true;
	if (str.startsWith("https"))
	    return true;
	if (str.startsWith("mailto"))
	    return true;
	if (str.startsWith("news"))
	    return true;
	if (str.startsWith("telnet"))
	    return true;
	return false;
    }

    void MatchKey(int x, int y, boolean bDblClick)
    {
	Rectangle rect = new Rectangle();
	byte [] WrkStr = new byte[m_WndWidth];

        String  Str;
        int Lin, Col, i = 0, cp;

        CDC pDC = new CDC(getGraphics(), m_Font, (short) (m_ScreenWidth / m_WndWidth), (short) (m_ScreenHeight / m_WndHeight), 
                ((Javelin) m_Parent).m_Term);
        
        // Refresh character size from the device context
        m_ChrWidth = pDC.m_ChrWidth;
        m_ChrHeight = pDC.m_ChrHeight;

        Lin = (y - pDC.m_OffsetY) / m_ChrHeight;
        Col = (x - pDC.m_OffsetX) / m_ChrWidth;

	// Empty work string
	WrkStr[i] = (byte) 0;
	char c;
	if ((c = (char) m_ScrMap[Lin][Col].Car) == ' ')
	{
	    // Point directly to a neighbouring keyword cell
	    if(Col > 0 && (m_ScrMap[Lin][Col-1].Att & 0x300) != 0)
		c = (char) m_ScrMap[Lin][--Col].Car; // left cell is keyword
	    else if(Lin < 24 && Col > 0 && (m_ScrMap[Lin+1][Col-1].Att & 0x300) != 0)
		c = (char) m_ScrMap[++Lin][--Col].Car; // down-left cell is keyword
	    else if(Lin < 24 && (m_ScrMap[Lin+1][Col].Att & 0x300) != 0)
		c = (char) m_ScrMap[++Lin][Col].Car; // down cell is keyword
	}
	if (c == 0x1E)
	    return;		// No Action

        boolean bClick = isclickable(c);

        if ((c == 0x1e)
		|| !(isalphadot(c) || bClick))
                    {
            if (pDC != null)
            pDC.dispose();

            return;		// No Action
                    }

	char attrb = m_ScrMap[Lin][Col].Att;

	// Go to first char in the word
	if (!bClick)
	{
	    for (; Col >= 0								// Up to first col
	    && isalphadot((char)m_ScrMap[Lin][Col].Car)			// And while char
	    && m_ScrMap[Lin][Col].Att == attrb			// Keep on going
	    ; Col -= ((attrb & 0x200) != 0 ? 2 : 1));	// Double up if large
	    Col += ((attrb & 0x200) != 0 ? 2 : 1);			// Fix for end
	}

	// Update y and x accordingly
	rect.x = Col * m_ChrWidth;
	rect.y = Lin * m_ChrHeight;

	if (!bClick)
	    // Copy word from char to WrkStr until underline attribute change
	    for (; Col < m_WndWidth; Col += (attrb & 0x200) != 0 ? 2 : 1)
	    {
		if (!isalphadot((char)m_ScrMap[Lin][Col].Car) ||
		m_ScrMap[Lin][Col].Att != attrb)
		    break;
		WrkStr[i++] = (byte)m_ScrMap[Lin][Col].Car;
	    }
	else
	    WrkStr[i++] = (byte) c;

	// Check for extra dots, remove them
	if (i != 0)			// Non-empty
	{
	    WrkStr[i] = 0;
            Str = new String(WrkStr);
	    if ((cp = Str.indexOf("..")) != -1)
	    {
		Str = Str.substring(0,cp);
		i = Str.length();
		for(int l=0;l<WrkStr.length;l++)
		    WrkStr[l] = 0;
		System.arraycopy(Str.getBytes(),0,WrkStr,0,i);
		// Dots are now gone!
	    }
	    if (i == 2				// "nO" -> "n0"
	    && isdigit((char)WrkStr[0])
	    && WrkStr[1] == 0x4f)
		WrkStr[1] = 0x30;

                // Convert selected word to Rectangle for the highlight
                rect.width = m_ChrWidth * i * ((attrb & 0x200) != 0 ? 2 : 1);
                rect.height = m_ChrHeight;

	    if ((attrb & 0x100) == 0x100) {
		rect.height *= 2;
		rect.y -= m_ChrHeight;
	    }

	    if (m_bGrayScale)
	    {
		pDC.setColor (new Color (m_RgbBlack[((attrb & 0x800) == 0x800) ? (attrb & 0x70) >> 3 : attrb & 7]));
		pDC.setXORMode (new Color (m_RgbBlack[((attrb & 0x800) == 0x800) ? attrb & 7 : (attrb & 0x70) >> 3]));
	    }
	    else
	    {
                    pDC.setColor (new Color (m_RgbColors[((attrb & 0x800) == 0x800) ? (attrb & 0x70) >> 3 : attrb & 7]));
		pDC.setXORMode (new Color (m_RgbColors[((attrb & 0x800) == 0x800) ? attrb & 7 : (attrb & 0x70) >> 3]));
	    }

	    // Flash the word: XOR fill, short wait, XOR fill again
	    pDC.fillRect (rect.x, rect.y, rect.width, rect.height);
	    long oldtime = System.currentTimeMillis();
	    while ((System.currentTimeMillis() - oldtime) < 80) ;
	    pDC.fillRect (rect.x, rect.y, rect.width, rect.height);
	    pDC.setPaintMode ();

	    Str = new String(WrkStr,0,lstrlen(WrkStr));
            String URLStr=Str.toLowerCase();

	    // First try to match it with a URL, then with a keyword
            
	    if (CheckForURL (URLStr)) {
		((Javelin) m_Parent).fireConnectToUrl(Str);
		((Javelin) m_Parent).Trace( "fired ConectToUrl : " + Str);
	    } else if ((i=CheckForKeyword(URLStr)) != 0)
	    {
		if (!((Javelin) m_Parent).getDisabledKeyboard())
		{
		    KeyEvent myEvent = new KeyEvent(this, 0, System.currentTimeMillis(),0, i,'\0');
		    if (((Javelin) m_Parent).m_Learn != null)
		       ((Javelin) m_Parent).m_Learn.LearnKey(myEvent);
		    SendDown(i, myEvent);
		}
	    }

	    // Not a keyword, try to treat it as a "floating Gemini Starter"
	    else if (m_fCommOpCl)
	    {
		if (Lin == 0 && Str.equalsIgnoreCase("C") && !m_disabledMouseConnect &&!((Javelin) m_Parent).getDisabledKeyboard())
		{
		    if (((Javelin) m_Parent).m_CaptFile != null) ((Javelin) m_Parent).m_CaptFile.CaptureFrame();
		    m_bCapGeminiTAR = false;	// Not capturing TAR pages
		    m_bCapGeminiIAN = false;	// Not looking for IAN
		    ((Javelin) m_Parent).disconnect();
		}
		else {
                    if (((Javelin) m_Parent).m_Learn != null) ((Javelin) m_Parent).m_Learn.LearnChars (Str.getBytes(), Str.length());;
		    ((GenTerm)((Javelin) m_Parent).m_Term).Write(Str.getBytes(), Str.length());

		    if (bDblClick && !ctrlKeyPressed)
		    {
			if (((Javelin) m_Parent).m_Learn != null) ((Javelin) m_Parent).m_Learn.LearnAction ("KEnvoi");
			KeyEvent myEvent = new KeyEvent(this, 0, System.currentTimeMillis(),0, 10,'\n'); 
			SendDown(myEvent.getKeyCode(),myEvent);
		    }
		}
	    }
	    else if (Lin == 0 && (Str.equalsIgnoreCase("F") || Str.equalsIgnoreCase("X")) && !m_disabledMouseConnect &&!((Javelin) m_Parent).getDisabledKeyboard())
	    {
		((Javelin) m_Parent).connect();
	    }
	}
        if (pDC != null)
        pDC.dispose();    
    }

    void LoadRgpmp()
    {

	// National replacement tables: entry count, then (local, ISO) pairs
	m_rgpmp[ 0][0] = 1;
	m_rgpmp[ 0][1]= (byte) '#';  m_rgpmp[ 0][2]= (byte) '£';

	m_rgpmp[ 1][0] = 10;  m_rgpmp[1][ 1] = (byte) '@';  m_rgpmp[1][ 2]= (byte) 'Ä';
	m_rgpmp[ 1][3] = '[' ;  m_rgpmp[1][ 4]=(byte)  'Æ';      m_rgpmp[  1][5] = '\\';  m_rgpmp[  1][6]= (byte) 'Ø';
	m_rgpmp[ 1][7] = ']' ;  m_rgpmp[1][ 8] = (byte) 'Å';     m_rgpmp[  1][9] = '^' ;  m_rgpmp[  1][10]=(byte) 'Ü';
	m_rgpmp[ 1][11] = '`' ; m_rgpmp[1][ 12] = (byte) 'ä';    m_rgpmp[  1][13] = '{' ; m_rgpmp[  1][14]=(byte) 'æ';
	m_rgpmp[ 1][15] = '|' ; m_rgpmp[1][ 16] = (byte) 'ø';    m_rgpmp[  1][17] = '}' ; m_rgpmp[  1][18]=(byte) 'å';
	m_rgpmp[ 1][19] = '~' ; m_rgpmp[1][ 20] = (byte) 'ü';

	m_rgpmp[2][0] = 9;
	m_rgpmp[2][1] = '[';    m_rgpmp[2][2] = (byte)     'Ä';
	m_rgpmp[2][3] = '\\';   m_rgpmp[2][4] = (byte)     'Ö'; 
	m_rgpmp[2][5] = ']';    m_rgpmp[2][6] = (byte)     'Å';
	m_rgpmp[2][7] = '^';    m_rgpmp[2][8] = (byte)     'Ü';
	m_rgpmp[2][9] = '`';    m_rgpmp[2][10] = (byte)    'é';
	m_rgpmp[2][11] = '{';   m_rgpmp[2][12] = (byte)    'ä';
	m_rgpmp[2][13] = '|';   m_rgpmp[2][14] = (byte)    'ö';
	m_rgpmp[2][15] = '}';   m_rgpmp[2][16] = (byte)    'å';
	m_rgpmp[2][17] = '~';   m_rgpmp[2][18] = (byte)    'ü';

	m_rgpmp[3][0] = 9;
	m_rgpmp[3][1] = '#';       m_rgpmp[3][2] = (byte)        '£';
	m_rgpmp[3][3] = '@';       m_rgpmp[3][4] = (byte)        'à';
	m_rgpmp[3][5] = '[';       m_rgpmp[3][6] = (byte)        '°';
	m_rgpmp[3][7] = '\\';      m_rgpmp[3][8] = (byte) 'ç';
	m_rgpmp[3][9] = ']';       m_rgpmp[3][10] = (byte)        '§';
	m_rgpmp[3][11] = '{';      m_rgpmp[3][12] = (byte)        'é';
	m_rgpmp[3][13] = '|';      m_rgpmp[3][14] = (byte)        'ù';
	m_rgpmp[3][15] = '}';      m_rgpmp[3][16] = (byte)        'è';
	m_rgpmp[3][17] = '~';      m_rgpmp[3][18] = (byte)        '¨';

	m_rgpmp[4][0] = 10;
	m_rgpmp[4][1] = '@';       m_rgpmp[4][2] = (byte)         'à';
	m_rgpmp[4][3] = '[';       m_rgpmp[4][4] = (byte)         'â';
	m_rgpmp[4][5] = '\\';      m_rgpmp[4][6] = (byte) 'ç';
	m_rgpmp[4][7] = ']';       m_rgpmp[4][8] = (byte)         'ê';
	m_rgpmp[4][9] = '^';       m_rgpmp[4][10] = (byte)        'î';
	m_rgpmp[4][11] = '`';      m_rgpmp[4][12] = (byte)        'ô';
	m_rgpmp[4][13] = '{';      m_rgpmp[4][14] = (byte)        'é';
	m_rgpmp[4][15] = '|';      m_rgpmp[4][16] = (byte)        'ù';
	m_rgpmp[4][17] = '}';      m_rgpmp[4][18] = (byte)        'è';
	m_rgpmp[4][19] = '~';      m_rgpmp[4][20] = (byte)        'û';

	m_rgpmp[5][0] = 8;
	m_rgpmp[5][1] = '@';       m_rgpmp[5][2] = (byte)         '§';
	m_rgpmp[5][3] = '[';       m_rgpmp[5][4] = (byte)         'Ä';
	m_rgpmp[5][5] = '\\';      m_rgpmp[5][6] = (byte)         'Ö';
	m_rgpmp[5][7] = ']';       m_rgpmp[5][8] = (byte)         'Ü';
	m_rgpmp[5][9] = '{';       m_rgpmp[5][10] = (byte)        'ä';
	m_rgpmp[5][11] = '|';      m_rgpmp[5][12] = (byte)        'ö';
	m_rgpmp[5][13] = '}';      m_rgpmp[5][14] = (byte)        'ü';
	m_rgpmp[5][15] = '~';      m_rgpmp[5][16] = (byte)        'ß';

	m_rgpmp[6][0] = 10;
	m_rgpmp[6][1] ='#' ;    m_rgpmp[6][2] =(byte) '£';
	m_rgpmp[6][3]='@';      m_rgpmp[6][4] = (byte)'§';
	m_rgpmp[6][5]='[';      m_rgpmp[6][6] = (byte)'°';
	m_rgpmp[6][7]='\\';     m_rgpmp[6][8] = (byte)'ç';
	m_rgpmp[6][9]=']';      m_rgpmp[6][10] =(byte)'é';
	m_rgpmp[6][11]='`';     m_rgpmp[6][12] =(byte)'ù';
	m_rgpmp[6][13]='{';     m_rgpmp[6][14] =(byte)'à';
	m_rgpmp[6][15]='|';     m_rgpmp[6][16] =(byte)'ò';
	m_rgpmp[6][17]='}';     m_rgpmp[6][18] = (byte)'è';
	m_rgpmp[6][19]='~';     m_rgpmp[6][20] = (byte)'ì';

	m_rgpmp[7][0] = 8;
	m_rgpmp[7][1]= (byte)'#';  m_rgpmp[7][2] = (byte)'£';
	m_rgpmp[7][3]= (byte)'@';  m_rgpmp[7][4] = (byte)'§';
	m_rgpmp[7][5]= (byte)'[';  m_rgpmp[7][6] = (byte)'¡';
	m_rgpmp[7][7]= (byte)'\\'; m_rgpmp[7][8] = (byte)'Ñ';
	m_rgpmp[7][9]= (byte)']';  m_rgpmp[7][10] =(byte)'¿';
	m_rgpmp[7][11]=(byte)'{';  m_rgpmp[7][12] =(byte)'°';
	m_rgpmp[7][13]=(byte)'|';  m_rgpmp[7][14] =(byte)'ñ';
	m_rgpmp[7][15]=(byte)'}';  m_rgpmp[7][16] =(byte)'ç';

	m_rgpmp[8][0] = 10;
	m_rgpmp[8][1] = '@';       m_rgpmp[8][2] = (byte)         'É';
	m_rgpmp[8][3] = '[';       m_rgpmp[8][4] = (byte)         'Ä';
	m_rgpmp[8][5] = '\\';      m_rgpmp[8][6] = (byte)         'Ö';
	m_rgpmp[8][7] = ']';       m_rgpmp[8][8] = (byte)         'Å';
	m_rgpmp[8][9] = '^';       m_rgpmp[8][10] = (byte)        'Ü';
	m_rgpmp[8][11] = '`';      m_rgpmp[8][12] = (byte)        'é';
	m_rgpmp[8][13] = '{';      m_rgpmp[8][14] = (byte)        'ä';
	m_rgpmp[8][15] = '|';      m_rgpmp[8][16] = (byte)        'ö';
	m_rgpmp[8][17] = '}';      m_rgpmp[8][18] = (byte)        'å';
	m_rgpmp[8][19] = '~';      m_rgpmp[8][20] = (byte)        'ü';

	m_rgpmp[9][0]=12;
	m_rgpmp[9][1] = '#';        m_rgpmp[9][2] = (byte)         'ù';
	m_rgpmp[9][3]='@';          m_rgpmp[9][4] = (byte)         'à';
	m_rgpmp[9][5]='[';          m_rgpmp[9][6] = (byte)         'é';
	m_rgpmp[9][7]='\\';         m_rgpmp[9][8] = (byte)         'ç';
	m_rgpmp[9][9]=']';          m_rgpmp[9][10] = (byte)        'ê';
	m_rgpmp[9][11]='^';         m_rgpmp[9][12] = (byte)        'î';
	m_rgpmp[9][13]='`';         m_rgpmp[9][14] = (byte)        'ô';
	m_rgpmp[9][15]='_';         m_rgpmp[9][16] = (byte)        'è';
	m_rgpmp[9][17]='{';         m_rgpmp[9][18] = (byte)        'ä';
	m_rgpmp[9][19]='|';         m_rgpmp[9][20] = (byte)        'ö';
	m_rgpmp[9][21]='}';         m_rgpmp[9][22] = (byte)        'ü';
	m_rgpmp[9][23]='~';         m_rgpmp[9][24] = (byte)        'û';

		//  Table kdb dialect selection
	m_TabKbdDialect[0]=1;
	m_TabKbdDialect[1]=2;
	m_TabKbdDialect[2]=5;
	m_TabKbdDialect[3]=6;
	m_TabKbdDialect[4]=14;
	m_TabKbdDialect[5]=4;
	m_TabKbdDialect[6]=7;
	m_TabKbdDialect[7]=9;
	m_TabKbdDialect[8]=15;
	m_TabKbdDialect[9]=12;
	m_TabKbdDialect[10]=11;

    }

    boolean SetCountry(short iCountry)
    {
	int i;
	int cEntries;
	byte bLocal;
	byte bISO;

	if(iCountry < 0 || iCountry > 10)
	    return false;

	// Load country-specific mapping
	for (i = 0; i < 256; i++)
	    m_mpRxData[i] = (byte) i;
	for (i = 0; i < 256; i++)
	    m_mpTxData[i] = (byte) i;

	if (iCountry == 0)
	    return true;

	for (i = 0x80; i < 256; i++)
	    m_mpRxData[i] = 0;
	for (i = 0x80; i < 256; i++)
	    m_mpTxData[i] = 0;

	cEntries=m_rgpmp[iCountry-1][0];

	    // Edit table indices
	for (i = 0; i < cEntries; i++)
	{
	    bLocal = m_rgpmp[iCountry-1][ (2*i+1) ];
	    bISO = m_rgpmp[iCountry-1][ (2*i+2) ];

	    m_mpRxData[(char)(bLocal & 0xFF)] = bISO;
	    m_mpTxData[(char)(bLocal & 0xFF)] = (byte) 0;
	    m_mpTxData[(char)(bISO & 0xFF)] = bLocal;
	}

	return true;
    }

    byte LocalToISO(byte bCh)
    {
	byte c;
	c = m_mpRxData[(char) (bCh & 0xFF)];
	return (c != 0) ? c : bCh;
    }

    byte ISOToLocal(byte bCh)
    {
	byte c;
	c = m_mpTxData[(char) (bCh & 0xFF)];
	return (c != 0) ? c : bCh;
    }

    byte Translate(byte c)
    {
	char Set;

	if ((0x80 & c) == 0)
	{
	    Set = m_GnSet[m_GLShift];
	    switch(Set)
	    {
		case '0':  // DEC Special character set
		if (c > 0x5e)
		    c = (byte)(c + 0x20);
		break;
		case '<':  // DEC Supplemental
		c |= 0x80;
		break;
		case 'R':  // NRC
		case 'B':
		if(m_EmulId == '\u0003')
		{
		    if(0x7c == c)
			c = (byte)0x98;	// Double acute
		    else if(0x18 == c)
			c = (byte)0x9f;	// Y with diaeresis
		}

		default:
		break;
	    }
	}
	else
	{
	    // Don't even attempt this if we're using NRC
	    if (!m_fNRCM)
	    {
		Set = m_GnSet[m_GRShift];

		switch(Set)
		{
		    case '0':   // DEC Special character set
		    c = (byte)(c & 0x7f);

		    if (c > 0x5e)
			c = (byte)(c + 0x20);
		    break;
		    case 'B':
		    c = (byte)(c & 0x7f);
		    break;
		    default:
		    break;
		}
	    }
	}

	if (m_EmulId == '\u0002')		// Shift single
	{
	    if (m_nSS2 != '\u00ff')
	    {
		m_GLShift = m_nSS2;
		m_nSS2 = '\u00ff';
	    }
	    if (m_nSS3 != '\u00ff')
	    {
		m_GLShift = m_nSS3;
		m_nSS3 = '\u00ff';
	    }
	}
	return (byte) c;
    }

    /**
     * Shows the carrier state ('C' or 'X') on the first screen line.
     */
    public void VTLineState()
    {
	char c;

	CDC pDC =  new CDC(this.getGraphics(), m_Font, (short) (m_ScreenWidth/m_WndWidth), (short) (m_ScreenHeight/m_WndHeight),
                ((Javelin) m_Parent).m_Term);
	// Refresh character size from the device context
	m_ChrWidth  = pDC.m_ChrWidth;
	m_ChrHeight = pDC.m_ChrHeight;
	if(pDC.m_hDC == null)
	    return;

	if( m_EmulId != '\u0003')
	    return;

	if ( m_fCarrier)
	    c = 'C';
	else
	    c = 'X';

	if ( m_ScrMap[0][m_WndWidth-4].Car != c)
	{
	    m_ScrMap[0][m_WndWidth-4].Car = (byte) c;
	    m_ScrMap[0][m_WndWidth-4].Att = (char)0x07;

	    GetColors(pDC, (char)0x07, '\0', ' ');
	    char[] sz = new char[1]; sz[0] = c;
	    pDC.TextOut(this,(m_WndWidth-4) * m_ChrWidth, 0, sz, 1);
	}

	if(pDC.m_hDC != null)
	    pDC.m_hDC.dispose();
    }
}
