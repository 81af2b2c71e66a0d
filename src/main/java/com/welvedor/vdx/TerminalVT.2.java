package com.welvedor.vdx;

import com.welvedor.twinj.CDC;
import com.welvedor.twinj.Caret;
import com.welvedor.twinj.Javelin;
import com.welvedor.twinj.NSelectObj;
import com.welvedor.twinj.Observation;
import com.welvedor.twinj.Plot;
import com.welvedor.twinj.TWinFontVT;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class TerminalVT extends Panel implements FocusListener, KeyListener {

    boolean     m_bReadFromFile = false;
    DataInput   m_ReadFile = null;
    Properties  m_Props;
    private Component m_Parent = null;

    // attributes for printing
    public boolean m_bGrayScale;           // black&white printer?

    public Plot [][]m_ScrMap = null;

    public Vector m_WaitAtList = null;

    // Caret stuff
    public Caret  m_Caret = null ;
    public boolean m_fCaret;
    public boolean m_bExistCaret;
    public boolean m_bCaretHidden;

    public short m_ChrHeight;
    public short m_ChrWidth;
    public short m_WndHeight;
    public short m_WndWidth;
    public int   m_ScreenWidth;
    public int   m_ScreenHeight;
    public short m_Ligne;
    public short m_Colon;

    private char m_CurAttb;
    private char m_Ink;
    private char m_Paper;
    private char m_CurInk;
    private char m_CurPap;
    private char m_RefPap;
    private char m_X64Attb;
    private char m_TabSize;
    private boolean m_BlinkState;
    private boolean m_fWrap;
    private boolean m_bCRSendsLF;
    private boolean m_bBSSendsDEL;
    private boolean m_fVT52;
    private boolean m_fWasDouble;
    private byte [][]m_Modules;
    private short m_OldLine;    // position sauvegardee
    private short m_OldColn;
    public char m_StatusFct;
    private boolean m_NoAckFlag;
    public boolean TeleinfoMode;

    private byte m_wDontDisplay;

    private char m_State;
    private short  m_HomeLine;
    private char []m_TabStop;
    private char []m_GnSet;
    private char m_GLShift;
    private char m_GRShift;
    private boolean m_fTECM;
    private boolean m_fS7C1T;
    private boolean m_fOrgMode;
    private short  m_TopMarg;
    private short  m_BotMarg;
    private short  m_StTopMarg;
    private short  m_StBotMarg;
    private boolean m_fInsertOn;  // VT200
    private boolean m_bGoVdtxtMode;
    private boolean m_fKeyLock;

    private boolean m_fAppMode;
    private boolean m_fColMode;

    public char  m_EmulId;
    public int   m_ToDraw;

    private int  m_BytesToEat;

    private boolean m_CurUnder;
    private boolean m_CurWidth = false;
    private boolean m_CurHeight = false;

    private char []m_szCtrlxRepeat;

    public int []m_RgbColors ;
    public int []m_RgbBlack;

    public TWinFontVT m_Font;

    public NSelectObj m_SelectObj;

    void VT100Init()
    {
        m_X64Attb = '\0';
        m_fCaret = true;
        m_wDontDisplay = 0;

        m_TopMarg = 0; // on prévoit une marge en haut et une marge en bas
        m_BotMarg = (short)(m_WndHeight-1);

        m_StTopMarg = m_TopMarg;       // on sauvegarde ces valeurs
        m_StBotMarg = m_BotMarg;
        m_fVT52 = false; // la valeur par défaut est le VT100
        m_fAppMode = false;
        m_fColMode = false;
        m_fOrgMode = false;
        m_fKeyLock = false;
        m_fWasDouble = false;

        m_HomeLine = (short)((m_EmulId == '\u0003') ? 1 : 0);
        m_Ligne = m_HomeLine;
        m_Colon = 0;
        m_OldLine = m_Ligne;
        m_OldColn = m_Colon;

        if (m_EmulId == '\u0003')
        {
            m_GLShift =  1;
            m_GRShift =  2;
            m_GnSet[0] = 'B';
            m_GnSet[1] = 'R';
            m_StatusFct = (char)(TeleinfoMode ? 2 : -3);
        }
        else
        {
            m_GLShift =  0;
            m_GRShift =  2;
            m_GnSet[0] = 'B';
            m_GnSet[1] = 'B';
            m_StatusFct = 2;
        }
        m_GnSet[2] = '<'; // User preferred supplemental (Multinational)
        m_GnSet[3] = '<'; // User preferred supplemental (Multinational)

        // Sept bits
        m_fS7C1T = true;

        m_TabSize = 0x0008;         // set tabs every 8 spaces

        m_State = 0;
        m_BlinkState = false;

        m_fWrap = false;
        m_bCRSendsLF = false;
        m_bBSSendsDEL = false;

        m_CurInk = 0x0007;
        m_CurPap = '\0';

        m_Ink = m_CurInk;
        m_Paper = m_CurPap;
        m_RefPap = m_CurPap;

        m_CurAttb = (char)((m_Paper<<4)|m_Ink);

        for (int i = m_TabSize+1; i<m_WndWidth; i+=m_TabSize)
            m_TabStop[i-1] = 'T';   // pose un TAB

        m_fInsertOn = false;
        m_fTECM = true;
        m_bGoVdtxtMode = false;

        LoadKbdFromRC((short) 1, m_Props);      // load VT100 keyboard table from .rc

        for(int i = 0; i < m_WndHeight; i++)
            for(int j = 0; j < m_WndWidth; j++) {
                m_ScrMap[i][j].Att = m_CurAttb;
                m_ScrMap[i][j].Car = ' ';
        }

        if (m_EmulId == '\u0003') {
            VTLineState();
        }
    }

    void VT52Init()
    {
        m_TopMarg = 0;
        m_BotMarg = (short)(m_WndHeight-1);

        m_StTopMarg = m_TopMarg;       // on sauvegarde ces valeurs

        m_StBotMarg = m_BotMarg;
        m_wDontDisplay = 0;
        m_fVT52 = true;
        m_fAppMode = false;
        m_fColMode = false;
        m_fOrgMode = false;
        m_fKeyLock = false;
        m_fWasDouble = false;
        m_fTECM = true;

        if (m_EmulId == '\u0003')
        {
            m_GLShift =  1;
            m_GRShift =  0;
            m_GnSet[0] = 'B';
            m_GnSet[1] = 'R';
        }
        else {
            m_GLShift =  0;
            m_GRShift =  0;
            m_GnSet[0] = 'B';
            m_GnSet[1] = 'B';
        }

        m_HomeLine = (short)((m_EmulId == '\u0003') ? 1 : 0);
        m_Ligne = m_HomeLine;
        m_bGoVdtxtMode = false;
        m_Colon = 0;
        m_OldLine = m_Ligne;
        m_OldColn = m_Colon;

        m_Ink = m_CurInk;
        m_Paper = m_CurPap;
        m_RefPap = m_CurPap;
        m_CurAttb = (char)((m_Paper<<4)|m_Ink);

        m_fInsertOn = false;

        LoadKbdFromRC((short) 2, m_Props);      // load VT52 keyboard table from .rc
        for(int i = 0; i < m_WndHeight; i++)
            for(int j = 0; j < m_WndWidth; j++) {
                m_ScrMap[i][j].Att = m_CurAttb;
                m_ScrMap[i][j].Car = ' ';
            }
    }

    void ResetDRCS()
    {
    }

    void ResetStatusFct()
    {
        m_StatusFct = '\0';
        m_NoAckFlag = false;

        for(int i=0;i<4;i++)
            for(int j=0;j<4;j++)
                m_Modules[i][j] = 1;
    }

    void RepaintFirstLine(CDC dc)
    {
        repaint(10L, dc.m_OffsetX, dc.m_OffsetY, m_ScreenWidth, m_ChrHeight);
    }

    void InitAttr(CDC dc)
    {
    }

    void DefaultAttr(CDC dc)
    {
    }

    void RazSerialAttr(CDC dc)
    {
    }

    void Home(CDC dc)
    {
        m_Ligne = 0;
        m_Colon = 1;
        InitAttr(dc);
    }

    void Cls(CDC dc)
    {
        m_BytesToEat = 0;
        Home(dc);
        m_ToDraw = 0;
        for(int i = 1; i < m_WndHeight; i++)
            for(int j = 0; j < m_WndWidth; j++) {
                m_ScrMap[i][j].Att = 7;
                m_ScrMap[i][j].Car = 30;
        }
        if (m_bGrayScale)
            dc.SetBkColor(m_RgbBlack[0]);
        else
            dc.SetBkColor(m_RgbColors[0]);

        dc.setColor(new Color(dc.GetBkColor()));
        dc.fillRect(0, 0, m_ScreenWidth, m_ScreenHeight);
        m_State = 0;
    }

    public void clearScreen()
    {
        CDC pDC = new CDC(getGraphics(), m_Font, (short)(m_ScreenWidth/m_WndWidth), (short)(m_ScreenHeight/m_WndHeight), ((Javelin)(Object)m_Parent).m_Term);
        m_ChrWidth = pDC.m_ChrWidth;
        m_ChrHeight = pDC.m_ChrHeight;
        Cls(pDC);
        if (pDC.m_hDC != null)
            pDC.m_hDC.dispose();
    }

    public void ReadFromFile()
    {
        byte []buf = new byte[80];
        int i = 0;

        if (m_ReadFile == null) {
            try {
                m_ReadFile = new DataInputStream(new FileInputStream(((Javelin)(Object)m_Parent).ReplayFile));
            }
            catch (FileNotFoundException e) {
                m_ReadFile = null;
                m_bReadFromFile = false;
                return;
            }
        }

        try {
            for (i=0; i<m_WndWidth; i++)
                buf[i] = m_ReadFile.readByte();
            EmulateBuf(buf, m_WndWidth);
        }
        catch (EOFException e) {
            m_bReadFromFile = false;
            EmulateBuf(buf, i);
        }
        catch (IOException e) { return; }
    }

    public boolean CheckLine(int Line)
    {
        if (Line<0 || Line>(m_WndHeight-1))
            return false;
        else
            return true;
    }

    public boolean CheckColon(int Column)
    {
        if (Column<0 || Column>(m_WndWidth-1))
            return false;
        else
            return true;
    }

    public short GetLine()
    {
        return m_Ligne;
    }

    public short GetColumn()
    {
        return  m_Colon;
    }

    public char APeek(int Line, int Column)
    {
        if (! CheckLine(Line) || ! CheckColon(Column))
            return 0;
        else
            return m_ScrMap[Line][Column].Att;
    }

    public void CPoke(int Line, int Column, char c)
    {
        if (! CheckLine(Line) || ! CheckColon(Column))
            return;
        else
            m_ScrMap[Line][Column].Car = (byte)c;
    }

    public char CPeek(int Line, int Column)
    {
        if (! CheckLine(Line) || ! CheckColon(Column))
            return 0;
        else
            return (char)(m_ScrMap[Line][Column].Car & 0xff);
    }

    public String LPeek(int Line, int Column, int Len)
    {
        String Str = null;

        if (! CheckLine(Line) || ! CheckColon(Column) || Len <= 0)
            return null;
        else {
            Str = new String("");
            for (int i = 0; i<Len && CheckColon(Column+i); i++)
                Str += (char)(m_ScrMap[Line][Column+i].Car & 0xff);
        }
        return Str;
    }

    public Observation CheckForWaitAtDone()
    {
        Enumeration e;
        Observation ob = null;

        if (m_WaitAtList.isEmpty() == false) {
            e = m_WaitAtList.elements();
            while (e.hasMoreElements()) {
                if ((ob = (Observation)e.nextElement()) != null)
                    if (ob.CheckWaitAt((GenTerm)((Javelin)(Object)m_Parent).m_Term))
                        return ob;
            }
        }
        return null;
    }

    public void SetInkPap(CDC dc, char encre, char papier, char Attrb)
    {
        if (m_bGrayScale) {
            dc.SetTextColor(m_RgbBlack[encre]);
            dc.SetBkColor(m_RgbBlack[papier]);
        }
        else {
            dc.SetTextColor(m_RgbColors[encre]);
            dc.SetBkColor(m_RgbColors[papier]);
        }
    }

    public void GetColors(CDC dc, char encre, char papier, char Attrb)
    {
        SetInkPap(dc, encre, papier, Attrb);
    }

    public boolean isDoubleHeight(char Attrb, int scrLine)
    {
        if ((Attrb & 0x2000) != 0) {
            // on cherche le texte sur la ligne suivante
            int l = (scrLine<(m_WndHeight-1)) ? (scrLine+1) : scrLine;
            char att = m_ScrMap[l][0].Att;
            if ((att & 0x100) != 0)
                return true;
            else
                return false;
        }
        else if ((Attrb & 0x100) != 0) {
            // on cherche le texte sur la ligne précédente
            int l = (scrLine>0) ? (scrLine-1) : scrLine;
            char att = m_ScrMap[l][0].Att;
            if ((att & 0x2000) != 0)
                return true;
            else
                return false;
        }
        else
            return false;
    }

    public void SetFontSize(CDC dc, boolean doubleWidth,
                 boolean doubleHeight, boolean underlined)
    {
        m_CurWidth = doubleWidth;
        m_CurHeight = doubleHeight;
        m_CurUnder = underlined;
        dc.SetFontSize(doubleWidth, doubleHeight, underlined);
    }

    public void ChooseAttb(CDC dc, char Attrb, boolean bDouble)
    {
        char wrkink = (char)(Attrb & 7);
        char wrkpap = (char)((Attrb & 0x70)>>4);
        if ((Attrb & 0x800) != 0)
        {
            // inversion video
            char temp = wrkink;
            wrkink = wrkpap;
            wrkpap = temp;
        }
        char ink = (char)(wrkink | (char)(Attrb & 8));      //|BOLD
        char pap = (char)(wrkpap | (char)(Attrb & 8));

        // inverted and bold: the bold bit goes to the paper
        if ((Attrb & 0x808) == 0x808)
            GetColors(dc, wrkink, pap , Attrb);
        else GetColors(dc, ink, wrkpap , Attrb);

        SetFontSize(dc, (0x200&Attrb) != 0,
                     (0x2100&Attrb) != 0, (0x400&Attrb) != 0);
    }

// writes screen content into DC
// params:
//  dc      the screen context
//  ScrColon,ScrLine    device coordinates
//  MapLine,MapColon    logical coordinates into m_ScrMap
//  Len     number of chars to paint
    public void WritePaint(CDC dc, int ScrColon, int ScrLine,
                    int MapLine, int MapColon, int Len)
    {
        int i;
        int lColon = ScrColon;
        int k; // iterator
        if (MapLine >= m_WndHeight) return;
        if (MapColon >= m_WndWidth) return;
        for (i = 0; i < Len; ) {
// we select proper font
            char Attrb = m_ScrMap[MapLine][MapColon].Att;
            boolean bHaut = (Attrb & 0x100) != 0;
            int wLarge = ((Attrb & 0x200) != 0)?2:1;
            ChooseAttb(dc, Attrb,
                (Attrb & 0x2100)!=0);

// write chars up to where the attributes change
            for (k = 0; i < Len && Attrb == m_ScrMap[MapLine][MapColon].Att; k++) {
                m_szCtrlxRepeat[k] = (char)(m_ScrMap[MapLine][MapColon].Car);
                MapColon += wLarge;
                i += wLarge;
                if (MapColon >= m_WndWidth)
                    MapColon = m_WndWidth-1;
            }
// for double height chars, we draw the top or the bottom half
            if ((Attrb & 0x100) != 0)
            {
                Rectangle rc = dc.getClipRect();
                dc.clipRect(lColon, ScrLine, (k*2*m_ChrWidth) , m_ChrHeight);
                dc.TextOut(this,lColon, ScrLine-m_ChrHeight, m_szCtrlxRepeat, k);
                dc.setClip(rc.x, rc.y, rc.width, rc.height);
            } else
            if ((Attrb & 0x2000) != 0)
            {
                Rectangle rc = dc.getClipRect();
                dc.clipRect(lColon, ScrLine, (k*2*m_ChrWidth) , m_ChrHeight);
                dc.TextOut(this,lColon, ScrLine, m_szCtrlxRepeat, k);
                dc.setClip(rc.x, rc.y, rc.width, rc.height);
            }
            else
             dc.TextOut(this,lColon, ScrLine, m_szCtrlxRepeat, k);
            lColon = ScrColon + (i*m_ChrWidth);
        }
    }

// params:
//  dc      the screen context
//  rc      clip rectangle
//  ScrLine,ScrColon    device coordinates
    public void GenPaint(CDC dc, Rectangle rc, short ScrLine, short ScrColon)
    {
    // converti les bounds pour lire la bonne partie du tableau
        int VirtColon = rc.x / m_ChrWidth;
        int VirtWidth = (rc.width + m_ChrWidth - rc.x) / m_ChrWidth;
        if (VirtWidth > m_WndWidth)
            VirtWidth = m_WndWidth;
        int VirtLine = rc.y / m_ChrHeight;
        int VirtHeight = (rc.height + m_ChrHeight - rc.y) / m_ChrHeight;
        if (VirtHeight > m_WndHeight)
            VirtHeight = m_WndHeight;
        for(int i = 0; i < VirtHeight; i++) {    // display each row
            WritePaint(dc, ScrColon, ScrLine, VirtLine+i, VirtColon, VirtWidth);
            ScrLine += m_ChrHeight;
        }
    }

    public void paint(Graphics g)
    {
      try {
        Rectangle rc;
        short ScrLine;
        short ScrColon;

        boolean bIsPrinting = ((Javelin)(Object)m_Parent).m_bPrinting;
        boolean bInvert = ((Javelin)(Object)m_Parent).m_bInvert;

// instanciate a device context including font info
        CDC pDC = new CDC(g, m_Font, (short)(m_ScreenWidth/m_WndWidth),
            (short)(m_ScreenHeight/m_WndHeight), ((Javelin)(Object)m_Parent).m_Term);
        m_ChrWidth = pDC.m_ChrWidth;
        m_ChrHeight = pDC.m_ChrHeight;

        if (m_bExistCaret && !m_bCaretHidden && !bIsPrinting)
        {
            m_Caret.hide();
            m_bCaretHidden = true;
        }

        rc = g.getClipBounds();
        if (rc == null)
        {
            ((Javelin)(Object)m_Parent).Trace("Paint : getClipBounds() not valid!");
            ((Javelin)(Object)m_Parent).Trace("Paint : rc = new Rectangle()");
            rc = new Rectangle();
            rc.x = 0;
            rc.y = 0;
            rc.width = m_ScreenWidth-1;
            rc.height = m_ScreenHeight-1;
        } else
        {
            rc.x -= pDC.m_OffsetX;
            rc.y -= pDC.m_OffsetY;      // gives clip rect relative to the term window origin
            if (rc.x < 0)
                rc.x = 0;
            if (rc.y < 0)
                rc.y = 0;
            if (rc.width <= 0)
                rc.width = (m_ScreenWidth-1);
            if (rc.height <= 0)
                rc.height = (m_ScreenHeight-1);
            rc.width += rc.x+m_ChrWidth;
            rc.height += rc.y+m_ChrHeight;
            if (rc.width > (m_ScreenWidth-1))
                rc.width = (m_ScreenWidth-1);
            if (rc.height > (m_ScreenHeight-1))
                rc.height = (m_ScreenHeight-1);
        }

        ScrLine = (short)((rc.y/m_ChrHeight)*m_ChrHeight);
        if (ScrLine<=m_ScreenHeight)        // got nothing to paint if below window!
        {
            ScrColon = (short)((rc.x/m_ChrWidth)*m_ChrWidth);
            if (ScrColon<=m_ScreenWidth)
            {
                GenPaint(pDC, rc, ScrLine, ScrColon);
                if (bInvert)                    // wants to invert screen bits!
                {
                    pDC.setColor(Color.black);
                    pDC.setXORMode(Color.white);
                    pDC.fillRect(rc.x, rc.y, rc.width, rc.height);
                    pDC.setPaintMode();
                }
            }
        }
        if (m_bExistCaret && !bIsPrinting)
        {
            m_Caret.setPos((m_Colon-0)*m_ChrWidth, (m_Ligne)*m_ChrHeight);
            if (m_fCaret)
            {
                m_Caret.show();
                m_bCaretHidden = false;
            }
        }

		if(m_Parent != null) {
		    Javelin pParent = (Javelin)(Object)m_Parent;
		    if(pParent.m_Term != null) {
		        pParent.m_HotSpot.paintHspts(pParent.m_Term, rc);
		        if(m_SelectObj != null)
		            m_SelectObj.paint(pDC);
		    }
		}
      }
      catch (Exception e) {
      }
    }

    public void InvertMap()
    {
        for(int i = 1; i < m_WndHeight; i++)
            for(int j = 0; j < m_WndWidth; j++)
                m_ScrMap[i][j].Att ^= 0x800;
    }

    public void update(Graphics g)
    {
        paint(g);
    }

// Translate accented Latin-1 chars into an SS2 sequence
    void MiniXlat(char c, byte []CnvBuf)
    {
        CnvBuf[0] = 25;   // SS2

        switch(c) // ASCII or Latin-1 supplement
        {
// Spacing Diacritics and Accent
            case 224:               // a grave (LATIN SMALL LETTER a WITH GRAVE)
                CnvBuf[1] = 65;
                CnvBuf[2] = 97;
            break;
            case 226:               // a circumflex (LATIN SMALL LETTER a WITH CIRCUM)
                CnvBuf[1] = 67;
                CnvBuf[2] = 97;
            break;
            case 228:               // a umlaut
                CnvBuf[1] = 72;
                CnvBuf[2] = 97;
            break;
// [E]
            case 232:               // e grave
                CnvBuf[1] = 65;
                CnvBuf[2] = 101;
            break;
            case 233:               // e acute
                CnvBuf[1] = 66;
                CnvBuf[2] = 101;
            break;
            case 234:               // e circumflex
                CnvBuf[1] = 67;
                CnvBuf[2] = 101;
            break;
            case 235:               // e umlaut
                CnvBuf[1] = 72;
                CnvBuf[2] = 101;
            break;
            case 239:               // i umlaut
                CnvBuf[1] = 72;
                CnvBuf[2] = 105;
            break;
// [O]
            case 244:               // o circumflex
                CnvBuf[1] = 67;
                CnvBuf[2] = 111;
            break;
            case 246:               // o umlaut
                CnvBuf[1] = 72;
                CnvBuf[2] = 111;
            break;
// [U]
            case 249:               // u grave
                CnvBuf[1] = 65;
                CnvBuf[2] = 117;
            break;
            case 251:               // u circumflex
                CnvBuf[1] = 67;
                CnvBuf[2] = 117;
            break;
            case 252:               // u umlaut
                CnvBuf[1] = 72;
                CnvBuf[2] = 117;
            break;
// Special cases
            case 176:               // DEGREE SIGN
                CnvBuf[1] = 48;
                CnvBuf[2] = 0;
            break;
            case 163:                   // pound sign
                CnvBuf[1] = 35;
                CnvBuf[2] = 0;
            break;
            case 231:              // c cedilla
                CnvBuf[1] = 75;
                CnvBuf[2] = 99;
            break;
// [I]
            case 238:              // i circumflex
                CnvBuf[1] = 67;
                CnvBuf[2] = 105;
            break;
            default:
                CnvBuf[0] = '\0';   // don't bother
                c  &= (char)0x7f;  // take lower 7 bits in GL
            break;
        }
    }
}
