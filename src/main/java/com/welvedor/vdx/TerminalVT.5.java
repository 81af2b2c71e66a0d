package com.welvedor.vdx;
import com.welvedor.twinj.CDC;
import com.welvedor.twinj.Plot;

import java.awt.Color;
import java.awt.Panel;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

public class TerminalVT extends Panel
implements FocusListener, KeyListener
 {
	
 public	Plot[][]	m_ScrMap = null;	// Plan ecran en memoire
 public	short		m_ChrHeight;		// Hauteur caracteres en pixels
								// de la police courantes
 public	short		m_ChrWidth;			// Largeur caracteres en pixels
								// de la police courantes
 public	short		m_WndHeight;		// Hauteur fenetre en nombre de lignes
 public	short		m_WndWidth;			// Largeur fenetre en nombre de colonnes
 public	int		m_ScreenWidth;		// Largeur fenetre en pixels
 public	int		m_ScreenHeight;		// Hauteur fenetre en pixels
 public	short		m_Ligne;			// No de ligne 0 1 2 ...
 public	short		m_Colon;			// Position tete dans la ligne 0 1 2 ...
 private	char m_CurAttb;		// Attribut courant
 private	char m_Ink;			// Couleur courant
 private	char m_Paper;		// Fond courant
 private	char m_CurInk;		// Couleur courant
 private	char m_CurPap;		// Fond courant
 private	char m_RefPap;		// Fond de reference
 private	byte m_wDontDisplay;// Caractere a ne pas afficher
 private	char m_State;		// Status niveau decodage escape
 private	short m_SaveLine;	// Pos curseur sauvee
 private	short m_SaveColon;	// Pos curseur sauvee
 private	short m_HomeLine;	// Ligne d'origine du curseur
 private	char m_SaveAttb;	// Atributs a l'ecran a sauver
 private	short m_value[];	// Table des parametres escape
 private	byte  m_prefix[];	// Ascii du prefixe parametre escape
 private	int   m_ParmNum;	// Nombre de parametres escape
 private	int   m_CharNo;		// Position caractere
 private	byte  m_ParmBuff[]; // Table parametres escape OSC
 private	char  m_TabStop[];	// Table des taquets de tabulation
 private	char  m_GnSet[];	// Sets de caracteres G0 a G3
 private	char  m_GLShift;	// Table de la partie gauche
 private	char  m_GRShift;	// Table de la partie droite
 private	char  m_nSS3;		// Fonction SS3 en attente
 private	char  m_nSS2;		// Fonction SS2 en attente
 private	boolean  m_fS7C1T;	// Mode C1 transmission
 private	int	  m_UdkKeyNo;	// No de touche UDK programmable
 private	int	  m_UdkPc;		// 0 ou 1 value Status UDK pour PC
 private	boolean	m_fSecondDigit;// Mode deuxieme digit 
 private	boolean	     m_fOrgMode;	// Sauve mode origine
 private	short m_TopMarg;	// Limite haute de RollUp RollDown
 private	short m_BotMarg;	// Limite basse de RollUp RollDown
 private	short m_StTopMarg;	// Limite haute de RollUp RollDown
 private	short m_StBotMarg;	// Limite basse de RollUp RollDown
 private	boolean m_bGoVdtxtMode;	// Reinitialisation du mode VDTXT
 		public char  m_EmulId;// Mode emulation courant
 private	short       m_iCountry;
 		byte []   m_TabKbdDialect;

boolean AnsiEscape(CDC dc, byte c )
 {
	 switch (c)
	 {
		case 0x1b : m_State = 1 ; return true ;
		case '#' : if (m_EmulId==1 || m_EmulId==2) m_State = 3 ; return true ;
		case '%' : if (m_EmulId == 3) m_wDontDisplay = 1 ;
					break ;
		case '(' : m_State = 4 ; return true ;	// Select charset G0
		case ')' : m_State = 5 ; return true ;	// Select charset G1
		case '*' : m_State = 6 ; return true ;	// Select charset G2
		case '+' : m_State = 7 ; return true ;	// Select charset G3

		case '5' : m_bGoVdtxtMode = true ; m_State = 42 ; return true ;

		case '7' : m_SaveLine = m_Ligne;// Pos curseur sauvee
					m_SaveColon = m_Colon;	// Pos curseur sauvee
					m_SaveAttb = m_CurAttb;
					VerifyWidth(false);
					break;
		case '8' : m_Ligne = m_SaveLine;// Pos curseur sauvee
                   m_Colon = m_SaveColon;	// Pos curseur sauvee
                   m_CurAttb = m_SaveAttb;
                   // Attribute layout: bits 0 to 2 hold the ink and bits 4 to 6 hold the paper.
                   // For example, 0x47 gives ink 7 and paper 4.
                   m_Ink = (char)(m_CurAttb & 7);
                   m_Paper = (char)((m_CurAttb >> 4) & 7);
                   GetColors(dc, m_Ink, m_Paper, m_CurAttb);
                   VerifyWidth(false);
                   break;
		case '9' : if (m_EmulId == 3)
					{
						m_bGoVdtxtMode = true ; m_State = 15 ;
						return true ;	
					}
					break;
		case ':' : if (m_EmulId == 3)
					{
						m_bGoVdtxtMode = true ; m_State = 16 ;
						return true ;	
					}
					break;
		case ';' : if (m_EmulId == 3)
					{
						m_bGoVdtxtMode = true ; m_State = 17 ;
						return true ;	
					}
					break;
		// NEL has no break on purpose: Cr() falls through into the 'D' case, so the cursor goes to
		// column 0 and then LineFeed() moves it down. A break here would leave NEL as a bare
		// carriage return.
		case 'E' : Cr();			//  NEL Next Line

		case 'D' : LineFeed(dc);	break;	//  IND Index

		case 'H' : VTSetTabStop(); break;

		case 'M' : if (m_EmulId != 3) RevLineFeed(dc);	//  RI Reverse linefeed
					break;

		// A prefix of space means "no prefix". VTDevStatus relies on this to tell plain requests
		// from DEC private ('?') requests. m_prefix and m_value need at least 16 entries.
		case '[' : for (int i = 0 ; i < 16 ; i++)
					{
						m_prefix[i] = 0x20 ;
						m_value[i] = 0 ;
					}
               m_ParmNum = m_CharNo = 0 ;
			   m_State = 2 ;
			   return true;
		case 'c':
				// Reset moves emulations 0 and 2 to 1 before reinitialising, then clears the whole
				// screen.
				if (m_EmulId == 2 || m_EmulId == 0)
				  m_EmulId = '\001';
				VT100Init();
				AnsiCls(dc, (short)2);
				break;
		case 'n' : VTLS2(); break;
		case 'o' : VTLS3(); break;
		case '|' : VTLS3R(); break;
		case '}' : VTLS2R(); break;
		default :
			// In emulation 3, an escape byte whose bits 4 to 6 equal 0x20 (for example 0x20 to
			// 0x2F) and that was not matched above goes to VTFullScreen.
			if (m_EmulId == 3 && (c & 0x70) == ' ')
			{
				VTFullScreen(dc, c);
				return true;
			}
			// Bytes unknown to VT220Escape are dropped, and the sequence still ends at the reset
			// below.
			if (VT220Escape(c)) return true;
            break;
	 }
	// Every case that breaks ends the escape sequence here. Cases that return early keep m_State
	// set, so the next byte goes to that state's handler.
	m_State = 0;
   return(true);
 }

 /**
  * This maps a charset designator to a country code from 0 to 10, with 0 for anything unlisted. As
  * a side effect it stores the code in m_iCountry, which the keyboard dialect report reads.
  */
 short GetNRCCode(char set)
 {
    switch(set)
    {
    case 'C':
    case '5' : m_iCountry = 3; break;
    case 'Q':
	case '9' : m_iCountry = 5; break;
    case 'K' : m_iCountry = 6; break;
    case '`':
    case 'E':
    case '6' : m_iCountry = 2; break;
	case 'A' : m_iCountry = 1; break;
    case 'Y' : m_iCountry = 7; break;
    case 'R' : m_iCountry = 4; break;
    case 'H':
	case '7' : m_iCountry = 9; break;
    case 'Z' : m_iCountry = 8; break;
	case '=' : m_iCountry = 10; break;
    default  : m_iCountry = 0; break;
    }
	return m_iCountry;
 }

 void VTSo()
 {
	m_GLShift = 1;
	SetCountry(GetNRCCode(m_GnSet[m_GLShift]));
	return;
 }

 void VTSi()
 {
	m_GLShift = 0;
	SetCountry(GetNRCCode(m_GnSet[m_GLShift]));
 return;
 }

/**
 * Shift must be 0 to 3, because it indexes m_GnSet.
 */
void VTSx(char Shift)
{
	m_GLShift = Shift;
	SetCountry(GetNRCCode(m_GnSet[m_GLShift]));
	return;
}

boolean isCharSetMask(char c)
{
	switch(c)
	{
	case 'B' :
	case 'A' :
	case '4' :
	case 'C' :
	case '5' :
	case 'R' :
	case 'Q' :
	case '9' :
	case 'K' :
	case '<' :
	case 'Y' :
	case '6' :
	case 'E' :
	case '0' :
	case 'H' :
	case '=' :
	case '>' :
	case 'Z' :
	case '%' : return true;
	default: return false; 
	}
}

 void VTG0(char c)
 {
	m_State = 0;
	// An unrecognised designator leaves the set unchanged. The country is refreshed only when this
	// set is the one currently shifted into GL.
	if( isCharSetMask(c) )
		m_GnSet[0] = c;
	if (m_GLShift == 0)
		SetCountry(GetNRCCode(m_GnSet[m_GLShift]));
 }

 void VTG1(char c)
 {
	m_State = 0;
	if( isCharSetMask(c) )
		m_GnSet[1] = c;
	if (m_GLShift == 1)
		SetCountry(GetNRCCode(m_GnSet[m_GLShift]));
 }

 void VTG2(char c)
 {
	m_State = 0;
	if( isCharSetMask(c) )
		m_GnSet[2] = c ;
	if (m_GLShift == 2)
		SetCountry(GetNRCCode(m_GnSet[m_GLShift]));
 }

 void VTG3(char c)
 {
	m_State = 0;
	if( isCharSetMask(c) )
		m_GnSet[3] = c;
	if (m_GLShift == 3)
		SetCountry(GetNRCCode(m_GnSet[m_GLShift]));
 }

void VTLS2()
{
	if (m_EmulId != 3)
	{
	  m_GLShift = 2;
	  SetCountry(GetNRCCode(m_GnSet[m_GLShift]));
	}
	return;
}

void VTLS3()
{
 if (m_EmulId != 3)
 {
 m_GLShift = 3;
 SetCountry(GetNRCCode(m_GnSet[m_GLShift]));
 }
}

void VTLS1R()
{
 if (m_EmulId != 3)
 m_GRShift = 1;
}

void VTLS2R()
{
 if (m_EmulId != 3)
 m_GRShift = 2;
 return;
}

void VTLS3R()
{
 if (m_EmulId != 3)
 m_GRShift = 3;
 return;
}
 

// Clear tab stop
/**********************************************************************/
/*                                                                    */
/*  NOM    : VTClrTab	 								      */
/*                                                                    */
/*  ROLE   : Efface des taquets de tabulation  				      */
/*                                                                    */
/*                                                                    */
/**********************************************************************/
void VTClrTab(short code)
{
	boolean fDouble = false;
 	switch(code)
	{
		// Code 3 clears every stop and code 0 clears the stop at the cursor. Other codes are
		// ignored.
		case 3 : for (int i = 0 ; i<m_WndWidth ; i++)
					m_TabStop[i] = 0;
				 break;
		case 0 :
				m_TabStop[m_Colon>>(fDouble ? 1 : 0)] = 0;
				break;
	}
}

/**********************************************************************/
/*                                                                    */
/*  NOM     : VTInvertScreen	 								   */
/*                                                                    */
/*  ROLE    : Inverse le status vidéo de l'ecran du ME				   */
/*                                                                    */
/*                                                                    */
/**********************************************************************/
void VTInvertScreen()
{
    char tmp = m_Ink;
    m_Ink = m_Paper;
    m_Paper = tmp;
    m_RefPap = m_Paper;
    tmp = m_CurInk;
    m_CurInk = m_CurPap;
    m_CurPap = tmp;
    // Only the colour bits are replaced, so the other attribute flags survive the inversion.
    m_CurAttb &= ~0x77;
    m_CurAttb |= (m_Paper << 4) | m_Ink;
    for (int i=0; i<m_WndHeight; i++)
        for (int j=0; j<m_WndWidth; j++)
            m_ScrMap[i][j].Att ^= 0x77;
	repaint(10, 0, 0, m_ScreenWidth, m_ScreenHeight);
}

void VTSxC1T(byte c)
{
	switch(c)
	{
	case 'F' : m_fS7C1T = true ; break;
	case 'G' : m_fS7C1T = false ; break;
	}
	m_State = 0 ;
	return;
}

boolean VT220Escape(byte c)
{
	switch(c)
	{
	case ' ' : m_State = 8 ; return true ;

	case '*' : m_State = 6 ; return true ;		// Select charset G2
	case '+' : m_State = 7 ; return true ;		// Select charset G3

	// The GL set in force before the single shift is kept in m_nSS2 or m_nSS3.
	case 'N' : m_nSS2 = m_GLShift ;		// Single Shift Select
				VTLS2();
				break ;
	case 'O' : m_nSS3 = m_GLShift ;		// Single Shift Select
				VTLS3();
				break ;
	case 'P' : m_ParmNum = m_CharNo = 0 ;
			   m_prefix[0] = 0x20;
			   m_value[0] = 0;
			   m_State = 11 ; return(true);

	case 'n' : VTLS2(); break ;
	case 'o' : VTLS3(); break ;
	case '|' : VTLS3R(); break ;
	case '}' : VTLS2R(); break ;
	case '~' : VTLS1R(); break ;
	case '\\': break;
	default : return false;
	}
	m_State = 0 ;
	return true;	
}

void VTSetMarg(short Top, short Bottom)
{
	// The parameters are 1-based and become 0-based here. A Bottom of 0 means the last line. For
	// example, 5;10 selects lines 4 to 9.
	if (Top != 0)
		Top--;
   	if (Bottom != 0)
		Bottom-- ;
	else
		Bottom = (short)(m_WndHeight-1);
	// This test runs before clamping, so a region of a single line (Bottom equal to Top) is
	// ignored. The old margins and cursor are then kept.
	if ((Bottom - Top) < 1)
   		return ;
	if (Bottom > (m_WndHeight-1))
		Bottom = (short)(m_WndHeight-1) ;
	if (Top < 0)
		Top = 0 ;
	m_StTopMarg = Top;	// Top Margin
	m_StBotMarg = Bottom;
	// The working margins and the m_St copies are set together. The cursor then goes to
	// m_HomeLine, column 0.
	m_TopMarg = Top;	// Top Margin
	m_BotMarg = Bottom;
	m_Ligne = m_HomeLine;
	m_Colon = 0 ;

}

// Etabli un taquet a la position courante
void VTSetTabStop()
{
	// Attribute bit 0x200 on column 0 marks a double-width line. There each character takes two
	// cells, so the tab index is the column halved.
	boolean fDouble = (m_ScrMap[m_Ligne][0].Att & 0x200) != 0;
	m_TabStop[m_Colon>>(fDouble ? 1 : 0)] = 'T';
}

void VT220Cntrl(CDC dc, char c, short Ligne, short Colon, short Count)
{
	switch(c)
	{
	// Each 8-bit C1 control is handled as its 7-bit ESC equivalent. FlushDisplay is called before
	// any case that can move the cursor, using the position passed in. DCS and ST skip it because
	// they only change parser state.
	case 0x84 : FlushDisplay(dc, Colon, Ligne);
				AnsiEscape(dc, (byte)'D');
				break;	// <IND> Index
	case 0x85 : FlushDisplay(dc, Colon, Ligne);
				AnsiEscape(dc, (byte)'E');
				break;	// <NEL> Next Line
	case 0x88 : FlushDisplay(dc, Colon, Ligne);
				AnsiEscape(dc, (byte)'H');
				break;	// <HTS> Horiz Tab Stop
	case 0x8D :	FlushDisplay(dc, Colon, Ligne);
				AnsiEscape(dc, (byte)'M');
				break;	// <RI>  Reverse Index
	case 0x8E :	FlushDisplay(dc, Colon, Ligne);
				break;
	case 0x8F :	FlushDisplay(dc, Colon, Ligne);
				break;
	case 0x90 : VT220Escape((byte)'P');
				break;	// <DCS> Device Control String
	case 0x9B :	FlushDisplay(dc, Colon, Ligne);
				AnsiEscape(dc, (byte)'[');
				break;	// <CSI> Control Sequence Introducer
	case 0x9C :	VT220Escape((byte)'\\');
				break;	// <ST> String Terminator
	}
}

/**********************************************************************/
/*                                                                    */
/*  NOM     : DeleteNbChar 										   */
/*                                                                    */
/*  ROLE    : Efface des caracteres a partir de la position */
/*                                                                    */
/*                                                                    */
/**********************************************************************/
	boolean DeleteNbChar(short Code)
{
	if (Code == 0) return false ;
	// The count is capped at the cells left on the line. For example, width 80, column 78 and a
	// count of 5 delete 2 cells. Freed cells are blanked in the current colours.
	if (Code > (m_WndWidth-m_Colon))
		Code = (short)(m_WndWidth-m_Colon);
	int i;
	for (i = m_Colon+Code ; i < m_WndWidth ; i++)
	{
	 m_ScrMap[m_Ligne][i-Code].Car = m_ScrMap[m_Ligne][i].Car;
	 m_ScrMap[m_Ligne][i-Code].Att = m_ScrMap[m_Ligne][i].Att;
	}
	for (i = 0 ; i < Code ; i++)
	{
	 m_ScrMap[m_Ligne][m_WndWidth+i-Code].Car = 0x20;
	 m_ScrMap[m_Ligne][m_WndWidth+i-Code].Att = (char)((m_CurPap<<4)|m_CurInk);
	}
	return true;
}
/**********************************************************************/
/*                                                                    */
/*  NOM     : VT100EraseChars                                         */
/*                                                                    */
/*  ROLE    : Efface des caracteres a partir du curseur,              */
/*            remplace le contenu par des espaces                     */
/*                                                                    */
/**********************************************************************/
 void VT100EraseChars(CDC dc, short Code)
 {
    // A count of 0 means 1.
    if (Code == 0) Code++ ;
    if (Code > (m_WndWidth-m_Colon)) Code = (short)(m_WndWidth-m_Colon);
    int i ;
    for (i = 0 ; i < Code ; i++)
    {
       m_ScrMap[m_Ligne][m_Colon+i].Car = 0x20;
       m_ScrMap[m_Ligne][m_Colon+i].Att = (char)((m_CurPap<<4)|m_CurInk);
    }
   dc.setColor(new Color(dc.GetBkColor()));
   dc.fillRect(m_Colon * m_ChrWidth, m_ChrHeight * m_Ligne,
       m_ChrWidth * (Code-1), m_ChrHeight);
   return ;
 }

// Insere des caracteres blancs a la position du curseur
void VT100InsertChar(CDC dc, short Code)
{
    if (Code == 0)
    Code++ ;
   char Attrb = m_ScrMap[m_Ligne][m_Colon].Att ;
   boolean bDouble = (Attrb & 0x200) != 0;
   // On a double-width line each character takes two cells, so the cell count is doubled before
   // capping.
   if (bDouble) Code *= 2;
    if (Code > (m_WndWidth-m_Colon))
       Code = (short)(m_WndWidth-m_Colon);
    int i ;
    // Copying runs from the right end toward the cursor so that no cell is overwritten before it
    // has been moved.
    for (i = m_WndWidth-1-Code ; i >= m_Colon  ; i--)
    {
       m_ScrMap[m_Ligne][i+Code].Car = m_ScrMap[m_Ligne][i].Car;
       m_ScrMap[m_Ligne][i+Code].Att = m_ScrMap[m_Ligne][i].Att;
    }
    for (i = 0 ; i < Code ; i++)
    {
       m_ScrMap[m_Ligne][m_Colon+i].Car = 0x20;
       m_ScrMap[m_Ligne][m_Colon+i].Att = Attrb;
    }
    dc.copyArea(m_Colon*m_ChrWidth, m_ChrHeight*m_Ligne, 
               m_ChrWidth * m_WndWidth, m_ChrHeight*m_Ligne+m_ChrHeight,
               Code*m_ChrWidth,   0);
    dc.setColor(new Color(dc.GetBkColor()));
    dc.fillRect(m_Colon * m_ChrWidth, m_ChrHeight * m_Ligne,
        m_ChrWidth * (Code-1-(bDouble?1:0)), m_ChrHeight);
    return ;
}

// Supprime des caracteres a la position du curseur
 void VT100DeleteChar(CDC dc, short Code)
 {
    if (Code == 0) Code++;
   char Attrb = m_ScrMap[m_Ligne][m_Colon].Att ;
   boolean bDouble = (Attrb & 0x200) != 0;
   if (bDouble) Code *= 2;
    if (Code > (m_WndWidth-m_Colon))
       Code = (short)(m_WndWidth-m_Colon);
    int i ;
    // Copying runs left to right for the same reason: each source cell lies to the right of its
    // target.
    for (i = m_Colon+Code ; i < m_WndWidth ; i++)
    {                
       m_ScrMap[m_Ligne][i-Code].Car = m_ScrMap[m_Ligne][i].Car;
       m_ScrMap[m_Ligne][i-Code].Att = m_ScrMap[m_Ligne][i].Att;
    }
    for (i = 0 ; i < Code ; i++)
    {
       m_ScrMap[m_Ligne][m_WndWidth+i-Code].Car = 0x20;
       m_ScrMap[m_Ligne][m_WndWidth+i-Code].Att = Attrb;
    }
   dc.copyArea((m_Colon+Code)*m_ChrWidth, m_ChrHeight*m_Ligne, 
              m_ChrWidth * m_WndWidth, m_ChrHeight*m_Ligne+m_ChrHeight,
              -Code*m_ChrWidth,  0);
   dc.setColor(new Color(dc.GetBkColor()));
   dc.fillRect((m_WndWidth-Code) * m_ChrWidth, m_ChrHeight * m_Ligne,
       m_ChrWidth * (Code-1-(bDouble?1:0)), m_ChrHeight);
   return ;
 }

 // Insere des lignes a la position du curseur
 void VT100InsertLine(CDC dc, short NbLine)
 {
    // A count of 0 means 1, and the count is capped at the lines from the cursor down.
    if (NbLine == 0) NbLine++;
    if (NbLine > (m_WndHeight-m_Ligne)) NbLine = (short)(m_WndHeight-m_Ligne);
    short SvTopMarg = m_TopMarg;
    // RollDown and RollUp work from m_TopMarg, so it is pointed at the cursor line for the call
    // and restored afterwards.
    m_TopMarg = m_Ligne;
    RollDown(dc, NbLine) ;
    m_TopMarg = SvTopMarg ;
    return ;
 }

 // Supprime des lignes a la position du curseur
 void VT100DeleteLine(CDC dc, short NbLine)
 {
    if (NbLine == 0) NbLine++;
    if (NbLine > (m_WndHeight-m_Ligne)) NbLine = (short)(m_WndHeight-m_Ligne);
    short SvTopMarg = m_TopMarg;
    m_TopMarg = m_Ligne;
    NbLine = RollUp(dc, NbLine) ;
    m_TopMarg = SvTopMarg ;
 }

// DEC private Device Status Report (CSI ? Ps n)
 void VT220DevStat(){
    byte [] buf = new byte[10];
    int len = 0 ;
    if (m_prefix[0] != '?') return ;
    switch (m_value[0]){
       case 15 : len = 0;
                buf[len++] = (byte)0x9b ;
                buf[len++] = (byte)'?';
                buf[len++] = (byte)'1' ;
                buf[len++] = (byte)'3' ;
                buf[len++] = (byte)'n' ;
                VTReport(buf, len);
                break ;
      case 25 : len = 0;
                buf[len++] = (byte)0x9b ;
                buf[len++] = (byte)'?';
                buf[len++] = (byte)'2' ;
                buf[len++] = (byte)'1' ;
                buf[len++] = (byte)'n' ;
                VTReport(buf, len);
                break ;
      // m_iCountry comes from GetNRCCode and ranges from 0 to 10, so m_TabKbdDialect must hold at
      // least 11 entries. The dialect is sent as one or two digits.
      case 26 : byte pn = m_TabKbdDialect[m_iCountry];
                len = 0;
                buf[len++] = (byte)0x9b ;
                buf[len++] = (byte)'?';
                buf[len++] = (byte)'2' ;
                buf[len++] = (byte)'7' ;
                buf[len++] = (byte)';' ;
                if( pn > 9)buf[len++] = (byte)(pn/10 + '0');
                buf[len++] = (byte)(pn%10+'0');
                buf[len++] = (byte)'n' ;
                VTReport(buf, len);
                break ;
      default : break ;
    }
    }// VT220DevStat

void VTReqTermParm(short code)
 {
    byte [] buf = new byte[16];
    int len = 0 ;
	// Only request codes 0 and 1 get the fixed parameter report. Other codes get no reply.
	if ( (code == 0) || (code == 1) )
    { 
       buf[len++] = (byte)0x9b ;
       buf[len++] = (byte)'3' ;
       buf[len++] = (byte)';' ;
       buf[len++] = (byte)'1';
       buf[len++] = (byte)';' ;
       buf[len++] = (byte)'1';
       buf[len++] = (byte)';' ;
       buf[len++] = (byte)'1';
       buf[len++] = (byte)'1';
       buf[len++] = (byte)'2';
       buf[len++] = (byte)';' ;
       buf[len++] = (byte)'1';
       buf[len++] = (byte)';' ;
       buf[len++] = (byte)'0';
       buf[len++] = (byte)'x' ;
       VTReport(buf, len);
	}
	return;
}

// Device Status Report (CSI Ps n)
 void VTDevStatus()
{
    byte [] buf = new byte[10];
    int len = 0 ;
    // Any prefix other than space is passed to VT220DevStat, which answers only the '?' form.
    if (m_prefix[0] != ' ')
	{
	  VT220DevStat();
	  return ;
	}
    switch (m_value[0])
    {
      case 5 :  buf[len++] = (byte)0x9b ;
               buf[len++] = (byte)'0' ;
               buf[len++] = (byte)'n' ;
               VTReport(buf, len);
               break ;
      // In origin mode the row is reported relative to the top margin. The column is capped at the
      // window width. Only two digits are written, so values above 99 would be wrong. For example,
      // line 4 and column 9 with no origin mode give CSI 5;10R.
      case 6 : 	int pv = (m_Ligne+1)-((m_fOrgMode) ? m_TopMarg : (short)0);
		int ph = ((m_WndWidth > ((short)m_Colon+1)) ? m_Colon+1 : m_WndWidth);
               len = 0;
               buf[len++] = (byte)0x9b ;
               if (pv > 9) buf[len++] = (byte)(pv/10+'0');
               buf[len++] = (byte)(pv%10+'0');
               buf[len++] = (byte)';' ;
               if( ph > 9)buf[len++] = (byte)(ph/10+'0');
               buf[len++] = (byte)(ph%10+'0');
               buf[len++] = (byte)'R' ;
               VTReport(buf, len);
               break ;
    }
    return ;
}// VTDevStatus

// Reponse Device Attributes (DA)
void VTxxID()
{
    byte [] buf = new byte[16];
    int len = 0 ;
    switch (m_EmulId)
    {
    case 1 : len = 0 ;
             buf[len++] = (byte)0x9b ;
             buf[len++] = (byte)'?';
             buf[len++] = (byte)'6' ;
             buf[len++] = (byte)'c' ;
             VTReport(buf, len);
             break ;
    case 2 : len = 0 ; 
              // A '>' in m_ParmBuff asks for the secondary attributes. Any other value gets the
              // primary reply. Emulation ids other than 1 and 2 get no reply.
              if (m_ParmBuff[0] == '>')
              {
                 buf[len++] = (byte)0x9b ;
                 buf[len++] = (byte)'>';
                 buf[len++] = (byte)'1' ;
                 buf[len++] = (byte)';' ;
                 buf[len++] = (byte)'1' ;
                 buf[len++] = (byte)'0' ;
                 buf[len++] = (byte)';' ;
                 buf[len++] = (byte)'0' ;
                 buf[len++] = (byte)'c' ;
                 VTReport(buf, len);
                 break ;
              }
              else
                  buf[len++] = (byte)0x9b ;
              // The else covers only the CSI byte. The rest of the primary reply is built from
              // here on.
              buf[len++] = (byte)'?';
              buf[len++] = (byte)'6' ;
              buf[len++] = (byte)'2' ;
              buf[len++] = (byte)';' ;
              buf[len++] = (byte)'1' ;
              buf[len++] = (byte)';' ;
              buf[len++] = (byte)'6' ;
              buf[len++] = (byte)';' ;
              buf[len++] = (byte)'8' ;
              buf[len++] = (byte)';' ;
              buf[len++] = (byte)'9' ;
              buf[len++] = (byte)'c' ;
              VTReport(buf, len);
              break ;
	}
}

boolean VTUDKNo(byte c)
{
	if (c == '/')
	{
		m_State = 14;
		// The terminator is written at m_CharNo, which can reach 16, so m_ParmBuff needs at least
		// 17 bytes. The key number is read as decimal: "12/" gives 12.
		m_ParmBuff[m_CharNo] = 0;
		m_fSecondDigit = false;
		int res = 0; 
		for (int k = 0 ; k < m_CharNo ; k++)
			res = res * 10 + (m_ParmBuff[k]-'0');
		m_UdkKeyNo = res;
		if (m_UdkPc == 1) ClearUdkKey(m_UdkKeyNo);
		return true;
	}
	if (m_CharNo < 16) m_ParmBuff[m_CharNo++] = c;
	return true;
}
}
