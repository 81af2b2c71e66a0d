package com.welvedor.vdx;

import com.welvedor.twinj.ActionTbl;
import com.welvedor.twinj.Caret;
import com.welvedor.twinj.ConfKeys;
import com.welvedor.twinj.Context;
import com.welvedor.twinj.Javelin;
import com.welvedor.twinj.NSelectObj;
import com.welvedor.twinj.Plot;
import com.welvedor.twinj.TWinFontVT;
import java.awt.Component;
import java.awt.Panel;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.Vector;

public class TerminalVT extends Panel implements FocusListener, KeyListener
{

	/**
	 * FctStr and FctKeys are parallel tables of 21 entries: the name at index i selects the key
	 * code at the same index in FctKeys. The names are kept in ascending order, so add or remove
	 * entries in both arrays at the same position.
	 */
	final static String FctStr[] =
    {"annu.", "annul", "annulation", "cnx", "correc", "correction", "cr", "cx", "enter", "envoi", "esc", "escape", "guide", "repet", "repetition", "retour", "return", "somm", "somm.", "sommaire", "suite"};
    /**
     * 0xf003 is not an AWT key code. It is the same value bound to KCnxFin in ActionArray, so
     * "cnx" and "cx" resolve to that action's key.
     */
    final static int FctKeys[] =
    {KeyEvent.VK_RIGHT, KeyEvent.VK_RIGHT, KeyEvent.VK_RIGHT, 0xf003, KeyEvent.VK_LEFT, KeyEvent.VK_LEFT, KeyEvent.VK_ENTER, 0xf003, KeyEvent.VK_ENTER, KeyEvent.VK_ENTER, KeyEvent.VK_ESCAPE, KeyEvent.VK_ESCAPE, KeyEvent.VK_END, KeyEvent.VK_TAB, KeyEvent.VK_TAB, KeyEvent.VK_PAGE_UP, KeyEvent.VK_ENTER, KeyEvent.VK_HOME, KeyEvent.VK_HOME, KeyEvent.VK_HOME, KeyEvent.VK_PAGE_DOWN};

    static final int PARMNUM = 16;	// Nb de parametres possibles
    static final int TABSTOPNUM = 132;	// nombre de tabulations
    static final int PARMBUFSIZ = 16;
    static final int MAXDLGKEY = 8;
    static final int MAXRANK = 8;
    static final int MAXKEYS = 64;
    static final int KEYDEFLEN = 255;
    static final int MAXCNTCODE = 11;
    static final int MAXENTRYCNT = 12;
    /**
     * Modifier bit flags that may be ORed together. For example, CNTRLKEY|SHIFTKEY is 0x03.
     */
    static final int CNTRLKEY = 0x01;
    static final int SHIFTKEY = 0x02;
    static final int ALTKEY = 0x04;
    // Table start offset of each kind of function key
    static final int DISPKEYS = 0;
    static final int EDITKEYS = 4;
    static final int BACKKEY = 6;
    static final int TABKEY = 7;
    static final int OPERKEY = 8;
    static final int ENTERKEY = 14;
    static final int SDISPKEYS = 16;
    static final int SENTERKEY = 20;
    static final int SBACKKEY = 21;
    static final int STABKEY = 22;
    static final int FXKEYS = 24;
    static final int ARROWKEYS = 56;
    static final int tmDelay = 10;
    /**
     * Status bit flags, combinable in one value.
     */
    static final int STAT_F = 0x01;	// le status free
    static final int STAT_RL = 0x02;	// le status line
    static final int STAT_PC = 0x04;	// le status PC
    static final int STAT_ME = 0x08;	// le status message
    static final int STAT_MASK = 0x40;	// le masque
    static final int VT52 = 0;
    static final int VT100 = 1;
    static final int VT220 = 2;
    static final int TELETEL = 3;
    static final int NORM_STATE = 0;
    static final int ESC_STATE = 1;
    static final int PARM_STATE = 2;
    static final int DIESE_STATE = 3;
    static final int VTG0_STATE = 4;
    static final int VTG1_STATE = 5;
    static final int VTG2_STATE = 6;
    static final int VTG3_STATE = 7;
    static final int VTSxC1T_STATE = 8;
    static final int VT52CRSLIN_STATE = 9;
    static final int VT52CRSCOL_STATE = 10;
    static final int GETDCSPARM_STATE = 11;
    static final int VTUDKNO_STATE = 12;
    static final int VTST_STATE = 13;	// so far we receive Horiz. tabstops
    static final int VTUDKKEY_STATE = 14;
    static final int TELETELSEQ_STATE = 15;
    static final int VTGOT3A_STATE = 16;
    static final int VTGET3BYTE_STATE = 17;
    static final int VTTELETELTFI_STATE = 18;
    static final int VTTELETELX_STATE = 19;
    static final int VTTELETELXY_STATE = 20;
    static final int VTCOUNT_STATE = 21;	// next chars are the dialogue parameters
    static final int VTSEP_STATE = 22;
    static final int VTGOT32_STATE = 23;
    static final int VTMODESTART_STATE = 24;	// dialog mode start
    static final int VTMODESTOP_STATE = 25;	// dialog mode stop
    static final int VTNOACK_STATE = 26;
    static final int VTDOACK_STATE = 27;
    static final int VTGETAIGU1OFF_STATE = 28;
    static final int VTGETAIGU1ON_STATE = 29;
    static final int VTGETAIGU2OFF_STATE = 30;
    static final int VTGETAIGU2ON_STATE = 31;
    static final int VTKBEXTMODESTART1_STATE = 32;
    static final int VTKBEXTMODESTOP1_STATE = 33;
    static final int VTKBEXTMODESTART2_STATE = 34;
    static final int VTKBEXTMODESTOP2_STATE = 35;
    static final int VTGET1BYTE_STATE = 36; //we got something good, need one more char
    static final int VTGET2BYTE_STATE = 37;
    static final int LOADBLOCK1_STATE = 38;
    static final int LOADBLOCK2_STATE = 39;
    static final int VTACCENT1_STATE = 40; //waiting for an accent character
    static final int VTACCENT2_STATE = 41;
    static final int VTHANDLE35_STATE = 42;
    static final int VTHANDLE35x_STATE = 43;
    static final int VTGOT31_STATE = 44;
    static final int VTGETIAN1_STATE = 45;
    static final int VTGETIAN2_STATE = 46;
    static final int VTGETIAN3_STATE = 47;
    static final int VTGETIAN4D_STATE = 48;	// dispatching IAN fields
    static final int VTGETTAR1_STATE = 49;
    static final int VTGETTAR2_STATE = 50;
    static final int VTGETTAR3_STATE = 51;
    static final int VTGETTAR4_STATE = 52;	// dispatching TAR fields
    static final int VTROLL2_STATE = 53;
    static final int VTGETDCNXACK1_STATE = 54;
    static final int VTGETDCNXACK2_STATE = 55;
    /**
     * This value breaks the run 0..55 on purpose or not, but every state value must stay distinct
     * because m_State holds exactly one of them.
     */
    static final int VTGETPADX3_STATE = 86;	// Getting X.3 parameters from minitel
    static final char M_ECRAN = 0x00;   // MODE ECRAN
    static final char M_CLAVIER = 0x01;	// MODE CLAVIER
    static final char M_MODEM = 0x02;	// MODE MODEM
    static final char M_PRISE = 0x03;	// MODE PRISE
    static final char BLACK = 0;	// couleurs Teletex
    static final char RED = 1;
    static final char GREEN = 2;
    static final char YELLOW = 3;
    static final char BLUE = 4;
    static final char MAGENTA = 5;
    static final char CYAN = 6;
    static final char WHITE = 7;
    static final int NOIR = 0xff000000;	// couleurs TWINVT
    static final int ROUGE = 0xffff0000;
    static final int VERT = 0xff00ff00;
    static final int JAUNE = 0xffffff00;
    static final int BLEU = 0xff0000ff;
    static final int VIOLET = 0xffff00ff;
    static final int CIEL = 0xff00ffff;
    static final int BLANC = 0xffffffff;
    static final int LNOIR = 0xff7f7f7f;	// half toned
    static final int LROUGE = 0xff800000;
    static final int LVERT = 0xff008000;
    static final int LJAUNE = 0xff808000;
    static final int LBLEU = 0xff000080;
    static final int LVIOLET = 0xff800080;
    static final int LCIEL = 0xff008080;
    static final int LBLANC = 0xffc0c0c0;	// grayed blanc
    static final int LGRIS = 0xff808080;	// grayed noir
    static final int GSNOIR = 0xff000000;   // grayscale table
    static final int GSROUGE = 0xff686868;
    static final int GSVERT = 0xff969696;
    static final int GSJAUNE = 0xffe2e2e2;
    static final int GSBLEU = 0xff4c4c4c;
    static final int GSVIOLET = 0xff7f7f7f;
    static final int GSCIEL = 0xffb2b2b2;
    static final int GSBLANC = 0xffffffff;
    static final byte MARKER = 0x1E; //line marker for page attributes
    static final char SS2 = 0x19;	// code controle G2
    static final char GRAVE = 0x41; //Accents for VT220
    static final char AIGU = 0x42;
    static final char CIRC = 0x43;
    static final char TREMA = 0x48;
    /**
     * Layout of a 16-bit attribute: bits 0-2 ink, bit 3 bold, bits 4-6 paper, bit 7 blink, then
     * one flag per high bit. This matches m_CurAttb, built as paper<<4 | ink.
     */
    static final char AT_INK = 0x07; //Attribute masks (Teletel)
    static final char AT_BOLD = 0x08;
    static final char AT_PAPER = 0x70;
    static final char AT_BLINK = 0x80;
    static final char AT_HAUT = 0x0100;
    static final char AT_LARGE = 0x0200;
    static final char AT_UNDER = 0x0400;
    static final char AT_INVERT = 0x0800;
    static final char AT_GRAPHIC = 0x1000;
    static final char AT_UPHALF = 0x2000;
    static final char AT_MASKED = 0x4000;
    static final char AT_PTECTED = 0x8000;
    /**
     * Combined masks. A test against AT_UPHAUT matches either bit, not only both.
     */
    static final char AT_UPHAUT = AT_HAUT | AT_UPHALF;
    static final char AT_UPLARGE = AT_LARGE | AT_UPHALF;
    static final char AT_ALL = (char) 0xffff;
    /**
     * The range is inclusive and spans 11 ids. m_TabKbdDialect is also 11 bytes long.
     */
    static final int IDSCOUNTRYMIN = 9472;
    static final int IDSCOUNTRYMAX = 9482;
    // definition de l'interclic ... boudiou ! En millisecondes
    private static long mouseDoubleClickThreshold = 300;

    boolean m_disabledMouseConnect = false;

    boolean m_bReadFromFile = false;
    boolean ctrlKeyPressed = false;

    DataInput m_ReadFile = null;
    Properties m_Props;

    //--Shortcuts
    public ActionTbl[] ActionArray =
    {
        new ActionTbl("KSuite", KeyEvent.VK_DOWN, false, false, false, 0, false, false, false),      //KSuite
        new ActionTbl("KRetour", KeyEvent.VK_UP, false, false, false, 0, false, false, false),          //KRetour
        new ActionTbl("KEnvoi", KeyEvent.VK_ENTER, false, false, false, 0, false, false, false),          //KEnvoi
        new ActionTbl("KSommaire", KeyEvent.VK_HOME, false, false, false, 0, false, false, false),      //KSommaire
        new ActionTbl("KGuide", KeyEvent.VK_END, false, false, false, 0, false, false, false),      //KGuide
        new ActionTbl("KAnnulation", KeyEvent.VK_RIGHT, false, false, false, 0, false, false, false),      //KAnnulation
        new ActionTbl("KRepetition", KeyEvent.VK_TAB, false, false, false, 0, false, false, false),      //KRepetition
        new ActionTbl("KCorrection", KeyEvent.VK_BACK_SPACE, false, false, false, 0, false, false, false),      //KCorrection
        new ActionTbl("KCnxFin", 0xf003, false, false, false, 0, false, false, false),         //KCnxFin
        null                                                                                           //Sentinel
    };
    private long mouseUpClickTime = 0;

    private Component m_Parent = null;		//parent frame ref.
    public Plot[][] m_ScrMap = null;
    private Context m_Context = null;		//Context class ref.
    public Vector m_WaitAtList = null;		//Attribute waiting for display

    public boolean m_bGrayScale;		// default = false

    public Caret m_Caret = null;
    public boolean m_fCaret;		// Caret displayed?
    public boolean m_bExistCaret;		// Caret exists?
    public boolean m_bCaretHidden;
    public boolean m_bGotCursorOn;

    public boolean HasFocus = false;

    public short m_ChrHeight;			//chr sizes in pixels
    public short m_ChrWidth;
    public short m_WndHeight;			//wnd sizes in chars
    public short m_WndWidth;
    public int m_ScreenWidth;		//screen sizes in pixels
    public int m_ScreenHeight;
    public int m_DisplayStrategy;
    public int m_DisplayZoom = 96;
    public short m_Ligne;				//curs V position
    public short m_Colon;				//curs H position

    private short m_TempLine;
    private short m_TempCol;
    private char m_CurAttb;				// variables alias
    private char m_Ink;
    private char m_Paper;
    private char m_CurInk;
    private char m_CurPap;
    private char m_RefPap;
    private char m_X64Attb;			//double & hidden
    private char m_TabSize;
    private char m_wNumColors;                    // count of accessible actual colors

    private boolean m_BlinkState;
    private boolean m_fWrap;
    private boolean m_bRIPscrip;
    private boolean m_bCRSendsLF;			// CRLF / CR mode
    private boolean m_bBSSendsDEL;		// BS=DEL / BS=BS mode
    private boolean m_fVT52;
    private boolean m_fOnF1F12;				// for Teletel
    private boolean m_fWasDouble;
    private boolean m_fBold;
    private boolean m_bPassThrough;		// Code vers imprimante
    public boolean m_fLine;
    private boolean m_bPrevDcnx;			//Previous DCNX on Minitels

    private char m_CurBold;
    private int m_Count;
    private char m_SwapPriseModem;			// Terminal prise/modem sous Minitel
    private byte[][] m_Modules;
    private char m_coordx;			// Caractère représentant la colonne pour x,y
    private short m_OldLine;
    private short m_OldColn;
    private char m_OldShift;
    private byte m_Aigu1;				// Sauvegarde 1ere partie de l'aigu
    private byte m_Aigu2;				// Sauvegarde 2eme partie de l'aigu
    private byte m_AccType;			// type d'accent actuel

    public char m_StatusFct;
    private char m_fPAD;			// On est connecté en PAD
    private char m_KbExtendedMode;
    private boolean m_NoAckFlag;
    public boolean m_fCarrier;
    public boolean TeleinfoMode;
    private boolean m_bRedo;		//repeat last command
    private boolean m_bAtlCom;		//got ATL command
    private boolean m_bTreatPrinting;	//treat advanced printing commands
    private boolean m_fAutoPrint;		//auto print mode
    public  boolean m_fCommOpCl;
    private byte[] m_szBlock1;			//block1, containing Y/YZY/XATMajic
    private byte[] m_szBlock2;			//block2, containing Y/YZY/XATMajic

    private char m_BlockIndex;
    private byte m_wDontDisplay;			//Don't display the current char, even if no printing!
    private int PrtPtr;
    private char m_LastChar;

    private char m_State;

    private short m_SaveLine;
    private short m_SaveColon;
    private short m_HomeLine;			// End of print: move cursor here (Teletel)
    private char m_SaveAttb;			// Attributs de rendu sauvegardes
    private char m_nColBldInv;			// valeur de fond : bold, invert
    private short[] m_value;		// derniere valeur decimale (pour DECSTBM)
    private byte[] m_prefix;		// caractere separateur, '<' '=' '?' ou ' '
    private int m_ParmNum;			// Nombre de parametres
    private int m_CharNo; 			//position dans le parametre en cours
    private byte[] m_ParmBuff;	// buffer de construction du parametre stocke dans value.

    private ConfKeys[] m_ConfKeys;		// Table for all available keys
    private char[] m_TabStop;			// tableau des tabulations
    private char[] m_GnSet;				// POINTEUR GESTION JEUX G
    private char m_GLShift;
    private char m_GRShift;
    private char m_nSS3;
    private char m_nSS2;
    private boolean m_fNRCM;				// NR 7 bit mode
    private boolean m_fSRM;				// local echo mode
    private boolean m_fTECM;
    private boolean m_fS7C1T;			// Xmit 7bits controls
    private byte m_nKeyVal;			// pour la commande DECUDK. hexa byte
    private int m_UdkKeyNo;			// num de la touche de fonction
    private int m_UdkPc;			// valeurs de parametres, dans VtCount
    private int m_UdkPl;			// Longueur image de la touche de fonction
    private boolean m_fSecondDigit;

    private boolean m_fCkMode;			// clock mode, doit-on ajouter CR?
    private boolean m_f132;				// 132 col mode
    private boolean m_fScnMode;			// screen mode reverse
    private boolean m_fOrgMode;
    private short m_TopMarg;		//marges
    private short m_BotMarg;
    private short m_StTopMarg;		//ancienne valeur de marge m_TopMarg
    private short m_StBotMarg;		//ancienne valeur de m_BotMarg
    private boolean m_fInsertOn;			// mode caractere/insertion
    private boolean m_bGoVdtxtMode;		//Use Videotex mode (DRCS enabled)
    private boolean m_bEnableDRCS;			// For download Gx fonts, DRCS...
    private boolean m_fLNM;
    private boolean m_fKeyLock;
    private boolean m_fAppMode;			// application mode pour claviers
    private boolean m_fColMode;			// ANSI column mode
    public char m_cIAN1;			// Stockage parametres de la fiche d'annuaire
    public char m_cIAN2;			// dans le cas de la connexion d'un client.
    public char m_cTAR1;			// Stockage parametres TAR dans le cas
    public char m_cTAR2;			// d'implantation client.

    boolean m_fServiceDone;
    boolean m_bReadyForService;
    public boolean m_bCapGeminiIAN;
    public boolean m_bCapGeminiTAR;		// Cap Gemini IAN-TAR type
    public char m_EmulId;			// Emulation ID
    byte[] m_mpRxData;
    byte[] m_mpTxData;
    byte[][] m_rgpmp;
    private short m_iCountry;			// language/country split
    byte[] m_TabKbdDialect;

    public char[] m_szToDraw;			// chars to be drawn when "PAINT" gets called
    public int m_ToDraw;			// chars in string szToDraw to be repainted
    private int m_BytesToEat;			//number of bytes to be ignored (transparent mode states)
    private boolean m_CurUnder;		// underlined Caret
    private boolean m_CurWidth = false;	// double = true; normal = false
    private boolean m_CurHeight = false;	// double = true; normal = false
    private char[] m_szCtrlxRepeat;		// Special CTRL-X CTRL-Y processing...
    private int m_nDontDisplay = 0;		// don't display tempo!
    public Vector m_rectVector = null;
    public Vector m_colorVector = null;
    public int[] m_RgbColors;		//actual tab of colors used
    public int[] m_RgbBlack;		//bi-level tab of colors used
    public TWinFontVT m_Font;

    public boolean bInitDone = false;
    public boolean bCnxDone = false;
    public boolean m_bSwitchTo40 = false;
    private FileOutputStream m_fo;
    boolean m_PrintStarted;
    int m_wXparentState = 0;
    boolean m_bIgnoreNextChar = false;
    boolean m_bStartedFrom35x = false;
    private ByteArrayOutputStream m_PrtBuf;
    public NSelectObj m_SelectObj;


    public TerminalVT(Component Parent)
    {
        m_Parent = Parent; 			//set frame logical reference

        m_fServiceDone = false;
        m_bReadyForService = false;
        m_bCapGeminiIAN = false;
        m_bCapGeminiTAR = false;
        m_fCaret = false;
        m_bExistCaret = false;
        m_bCaretHidden = true;		//hidden until someone makes it visible

        m_WndWidth = 80;
        m_WndHeight = 25;
        // Set default area for the terminal window
        setSizes(640, 500);			// Lame parameters for missing DISPLAY
        m_Font = new TWinFontVT();
        // Sized to one 80-column row plus one slot. It is not resized here if the width later
        // changes.
        m_szCtrlxRepeat = new char[m_WndWidth + 1];
        m_Context = new Context();		// Ready the API class
        m_szBlock1 = new byte[20];
        m_szBlock2 = new byte[20];
        m_fPAD = 0;
        // Every cell gets a Plot up front, so VT220Init can write Att and Car without null checks.
        m_ScrMap = new Plot[m_WndHeight][m_WndWidth]; //Empty map
        for (int i = 0; i < m_WndHeight; i++)
            for (int j = 0; j < m_WndWidth; j++)
                m_ScrMap[i][j] = new Plot();
        // Four rows of four bytes each.
        m_Modules = new byte[4][4];			//next fonts to be loaded
        //Colors tab
        m_RgbColors = new int[16];
        m_RgbColors[0] = NOIR;
        m_RgbColors[1] = LROUGE;
        m_RgbColors[2] = LVERT;
        m_RgbColors[3] = LJAUNE;
        m_RgbColors[4] = LBLEU;
        m_RgbColors[5] = LVIOLET;
        m_RgbColors[6] = LCIEL;
        m_RgbColors[7] = LBLANC;
        m_RgbColors[8] = LNOIR;
        m_RgbColors[9] = ROUGE;
        m_RgbColors[10] = VERT;
        m_RgbColors[11] = JAUNE;
        m_RgbColors[12] = BLEU;
        m_RgbColors[13] = VIOLET;
        m_RgbColors[14] = CIEL;
        m_RgbColors[15] = BLANC;
        //GrayScale colors tab
        m_RgbBlack = new int[16];	//bi-level tab of colors used
        m_RgbBlack[0]  = GSNOIR;
        m_RgbBlack[1]  = 0xff393939;
        m_RgbBlack[2]  = 0xff707070;
        m_RgbBlack[3]  = 0xffa9a9a9;
        m_RgbBlack[4]  = 0xff151515;
        m_RgbBlack[5]  = 0xff4e4e4e;
        m_RgbBlack[6]  = 0xff858585;
        m_RgbBlack[7]  = LBLANC;
        m_RgbBlack[8]  = LGRIS;
        m_RgbBlack[9]  = GSROUGE;
        m_RgbBlack[10] = GSVERT;
        m_RgbBlack[11] = GSJAUNE;
        m_RgbBlack[12] = GSBLEU;
        m_RgbBlack[13] = GSVIOLET;
        m_RgbBlack[14] = GSCIEL;
        m_RgbBlack[15] = GSBLANC;
        m_WaitAtList = new Vector<>(5);	//initial capacity 5
        // Sized for 132 columns even in 80-column mode. A blank means no stop.
        m_TabStop = new char[TABSTOPNUM];			// 132 cols mode
        for (int i = 0; i < TABSTOPNUM; i++)
            m_TabStop[i] = ' ';		//set TAB stops
        m_GnSet = new char[4];
        // A prefix of ' ' means no separator was seen for that parameter.
        m_prefix = new byte[PARMNUM];
        m_value = new short[PARMNUM];
        for (int i = 0; i < PARMNUM; i++)
        {
            m_prefix[i] = ' ';
            m_value[i] = 0;			// Params counter initialised
        }
        m_ParmNum = 0;
        m_ParmBuff = new byte[PARMBUFSIZ];
        m_CharNo = 0;			// character number within parameter

        m_szToDraw = new char[m_WndWidth + 1];			// Allocate graphic mem dump
        m_ToDraw = 0;			// No chars yet
        // 11 rows of 25 bytes, allocated before LoadRgpmp runs.
        m_rgpmp = new byte[MAXCNTCODE][MAXENTRYCNT+13];
        m_mpRxData = new byte[256];
        m_mpTxData = new byte[256];
        m_iCountry = 0;
        m_TabKbdDialect = new byte[11];
        LoadRgpmp();
        m_EmulId = TELETEL;
        m_StatusFct = (char) 0xfffd;

        // Runs only after every table above is allocated.
        VT100Init();

        // Listeners are registered last, so no key or focus event arrives while the object is half
        // built. bInitDone turns true only after that.
        addFocusListener(this);
        addKeyListener(this);

        bInitDone = true;
    }

    void setSelectObj(NSelectObj so){m_SelectObj = so;}
    //-------------------------------
    // resizeCaret( [short] ) : Natural dimensions, or height/width of the caret
    //-------------------------------
    public boolean resizeCaret(int shape)
    {
        if ( m_bExistCaret )
        {
            switch(shape)
            {
                case 1:	//under
                    m_Caret.resize(0,m_ChrHeight);
                    break;

                case 2: //vertical
                    m_Caret.resize(m_ChrWidth,0);
                    break;

                default: //solid
                    m_Caret.resize(m_ChrWidth,m_ChrHeight);
                    break;
            }
            return true;
        }
        return false;
    }
    //--------------------------
    // stopCaret()
    //--------------------------
    public void stopCaret()
    {
        // The flag and the reference are cleared together, so a second call does nothing.
        if (m_bExistCaret)
        {
            m_Caret.stop();
            m_Caret = null;
            m_bExistCaret = false;
        }
    }
    public void setSizes(int ScrWidth, int ScrHeight)
    {
        m_ScreenWidth = ScrWidth;
        m_ScreenHeight = ScrHeight;
        // Integer division truncates, so leftover pixels stay unused. For example, 645/80 gives 8,
        // which leaves 5 pixels.
        m_ChrWidth = (short)(m_ScreenWidth / m_WndWidth);
        m_ChrHeight = (short)(m_ScreenHeight / m_WndHeight);
        // Once a caret exists, m_Parent must be a Javelin, or this cast throws ClassCastException.
        if (m_bExistCaret)
            resizeCaret (((Javelin) m_Parent).CaretShape);
    }
    //----------------------------
    // VT220Init()
    //

    void VT220Init()
    {
        // Jeux de caracteres et FLAGS de gestion
        m_X64Attb = 0;

        m_wDontDisplay = 0;
        m_TopMarg = 0;
        // The scroll region starts as the whole screen: rows 0 to 24 for 25 rows. The saved copies
        // start equal to it.
        m_BotMarg = (short) (m_WndHeight - 1);
        m_StTopMarg = m_TopMarg;
        m_StBotMarg = m_BotMarg;
        m_fVT52 = false;
        m_fAppMode = false;
        m_fColMode = false;
        m_fOrgMode = false;
        // CURSOR
        m_fCaret = true;
        m_fBold = false;		// pour alimenter CurBold
        m_fKeyLock = false;
        m_fInsertOn = false;
        m_fTECM = true;			// default local fonction mode for VT220
        //Caractere et Fenetre
        m_fWasDouble = false;			// escape # 3 4 5 6 8
        // Positionnement/curseur
        m_Ligne = m_Colon = 0;
        m_OldLine = m_Ligne;
        m_OldColn = m_Colon;
        m_nColBldInv = AT_INK; 	//peut etre invert ou la couleur caractere/ecran
        // 0xFF is a "none" value. As a byte it reads as -1.
        m_nSS2 = (char) 0xFF;	//SS2 et SS3 du NRC ISO7 mode
        m_nSS3 = (char) 0xFF;	//pour des caract. a 1 SS ou remap -> (byte)-1
        m_fNRCM = true;
        m_GLShift = 0;
        // G0 is shifted into GL and G2 into GR. These are indexes into m_GnSet.
        m_GRShift = 2;
        // m_GnSet[0..3] holds the designators for G0..G3. 'B' is the ISO 2022 final byte for
        // US-ASCII.
        m_GnSet[0] = 'B';	//table des indexes de jeux de caracteres
        m_GnSet[1] = 'B';	//!!! JEUX DE CARACTERE D'USAGE !!!
        m_GnSet[2] = (char) 0x3c;
        m_GnSet[3] = (char) 0x3c;
        m_fS7C1T = true;			//default mode: 7bits controls
        // Initialisation des attributs de la zone graphique
        m_TabSize = 8;		// Taille des tabulations
        m_State = NORM_STATE; 	// Operation standard
        m_BlinkState = false;		// pour deroulement
        m_fWrap = false;
        m_bCRSendsLF = false;

        m_bBSSendsDEL = false;
        // attributs et couleurs
        m_CurInk = AT_INK;
        m_CurPap = 0;		//BLACK
        m_Ink = m_CurInk;
        m_Paper = m_CurPap;
        // m_CurAttb below uses these values: paper 0 and ink 7 give 0x07.
        m_RefPap = m_CurPap;		// Black is IBM compatible
        m_CurAttb = (char)(((int)m_Paper << 4) | (int)m_Ink);	//paper in the high nibble, ink in the low one
        // definition de la ligne de tabulation 0x54='T' -> punched tab
        for (int i = m_TabSize + 1; i < m_WndWidth; i += m_TabSize)
            m_TabStop[i - 1] = 0x54;
        LoadKbdFromRC ((short)1, m_Props);
        // Initialisation de l'ecran
        for (int i = 0; i < m_WndHeight; i++)
            for (int j = 0; j < m_WndWidth; j++)
            {
                // Clears every cell to a space in the current attribute, so the screen matches the
                // reset colours.
                m_ScrMap[i][j].Att = m_CurAttb;
                m_ScrMap[i][j].Car = 0x20;	//cls stuff...
            }
    }

}
