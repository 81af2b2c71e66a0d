/*
 * Emulates a character terminal inside an AWT panel, with TELETEL (videotex), VT52, VT100 and
 * VT220 behaviour chosen by m_EmulId. Received bytes enter through EmulateBuf, which routes each
 * byte by m_State to a handler; the handler edits the cell grid m_ScrMap, moves the cursor and
 * draws changed cells through a CDC built on the panel's Graphics, while paint redraws the grid
 * from m_ScrMap alone. Key presses pass through TranslateEvent and FromKbTeletel, which pick a
 * configured byte string from m_ConfKeys or a fixed sequence and write it through the parent, cast
 * to Javelin throughout. All handlers share the parser, cursor, margin, attribute and
 * character-set fields, so a handler that leaves m_State unchanged keeps the next byte inside the
 * same sequence.
 */
package com.welvedor.vdx;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;
import com.welvedor.twinj.ActionTbl;
import com.welvedor.twinj.CDC;
import com.welvedor.twinj.Caret;
import com.welvedor.twinj.ConfKeys;
import com.welvedor.twinj.Context;
import com.welvedor.twinj.Javelin;
import com.welvedor.twinj.NSelectObj;
import com.welvedor.twinj.Observation;
import com.welvedor.twinj.Plot;
import com.welvedor.twinj.TWinFontVT;
import com.welvedor.util.BrowserDetect;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.security.PrivilegeManager;

/**
 * Terminal screen panel. It runs received bytes through the m_State machine into the cell map
 * m_ScrMap ([line][column]), draws them, and turns keystrokes into bytes written through the
 * parent, which must be a Javelin.
 *
 * An AWT panel that keeps a character grid in m_ScrMap and a parser state in m_State. The escape
 * handlers below update the grid and redraw the matching pixels through a CDC. In each cell's Att,
 * the background sits above bit 4 and the ink in the low four bits. Bit 0x200 in column 0's Att
 * marks the whole row as double width.
 *
 * AWT panel for a VT52/ANSI terminal that turns key presses into the byte sequences it sends,
 * using fixed sequences or a per-key table.
 *
 * Parses the escape sequences that carry printer output and the service and tariff codes; m_State
 * says which handler gets the next byte.
 */
public class TerminalVT extends Panel implements FocusListener, KeyListener
{

	/**
	 * Keywords a mouse click can trigger. CheckForKeyword looks them up with a binary search, so
	 * the entries must stay in ascending String order and keep the same positions as FctKeys. For
	 * example "suite" sits at the last index and maps to VK_PAGE_DOWN.
	 */
	final static String FctStr[] =
    {"annu.", "annul", "annulation", "cnx", "correc", "correction", "cr", "cx", "enter", "envoi", "esc", "escape", "guide", "repet", "repetition", "retour", "return", "somm", "somm.", "sommaire", "suite"};
    /**
     * Key code sent for the FctStr entry at the same index. 0xf003 is the code that SendDown and
     * FromKbTeletel treat as end of connection and hand to CnxFin.
     */
    final static int FctKeys[] =
    {KeyEvent.VK_RIGHT, KeyEvent.VK_RIGHT, KeyEvent.VK_RIGHT, 0xf003, KeyEvent.VK_LEFT, KeyEvent.VK_LEFT, KeyEvent.VK_ENTER, 0xf003, KeyEvent.VK_ENTER, KeyEvent.VK_ENTER, KeyEvent.VK_ESCAPE, KeyEvent.VK_ESCAPE, KeyEvent.VK_END, KeyEvent.VK_TAB, KeyEvent.VK_TAB, KeyEvent.VK_PAGE_UP, KeyEvent.VK_ENTER, KeyEvent.VK_HOME, KeyEvent.VK_HOME, KeyEvent.VK_HOME, KeyEvent.VK_PAGE_DOWN};

    /**
     * Slots in m_prefix and m_value. PARM_STATE stops advancing m_ParmNum at slot 15, so a
     * sequence with more than 16 parameters keeps overwriting the last slot.
     */
    static final int PARMNUM = 16;	// Nb de parametres possibles
    /**
     * Size of m_TabStop, enough for the 132-column mode; the tab loops stop at m_WndWidth.
     */
    static final int TABSTOPNUM = 132;	// nombre de tabulations
    /**
     * Size of m_ParmBuff. PARM_STATE, GetDCSParm and VTUDKNo drop any digit beyond the sixteenth
     * of a parameter.
     */
    static final int PARMBUFSIZ = 16;
    static final int MAXDLGKEY = 8;
    static final int MAXRANK = 8;
    /**
     * Length of m_ConfKeys. The highest index FindConfKey returns is 59 (right arrow), and a
     * function key with Ctrl or Ctrl-Shift reaches at most 51.
     */
    static final int MAXKEYS = 64;
    static final int KEYDEFLEN = 255;
    static final int MAXCNTCODE = 11;
    static final int MAXENTRYCNT = 12;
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
    /**
     * Shifted slots. FindConfKey adds 16 to the page keys and to Backspace and Tab, and 6 to
     * ENTERKEY, which gives slots 16 to 19, 22, 23 and 20.
     */
    static final int SDISPKEYS = 16;
    static final int SENTERKEY = 20;
    static final int SBACKKEY = 21;
    static final int STABKEY = 22;
    /**
     * F1 to F12 use slots 24 to 35. FindConfKey adds 16 for Ctrl (40 to 51) and, for F1 and F2
     * only, 10 for Shift.
     */
    static final int FXKEYS = 24;
    /**
     * Arrow slots: up 56, down 57, left 58, right 59. LoadKbdFromRC loads each with a SEP-prefixed
     * default.
     */
    static final int ARROWKEYS = 56;
    static final int tmDelay = 10;
    static final int STAT_F = 0x01;	// le status free
    /**
     * STAT_RL is the bit of m_StatusFct that LineFeed tests. When it is set, a line feed on the
     * bottom margin scrolls the region; when it is clear, the cursor returns to m_HomeLine.
     */
    static final int STAT_RL = 0x02;	// le status line
    static final int STAT_PC = 0x04;	// le status PC
    static final int STAT_ME = 0x08;	// le status message
    static final int STAT_MASK = 0x40;	// le masque
    /**
     * Values of m_EmulId. The constructor starts in TELETEL. CSI ? 2 l switches to VT52, ESC <
     * returns to VT100, and ESC c moves VT52 or VT220 to VT100.
     */
    static final int VT52 = 0;
    static final int VT100 = 1;
    static final int VT220 = 2;
    static final int TELETEL = 3;
    /**
     * Values of m_State. EmulateBuf's switch has a case for most of them. NORM_STATE and any value
     * without a case, such as VTST_STATE, take the default branch, which treats the byte as text
     * or a control code.
     */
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
     * Every state value must stay distinct, because m_State holds exactly one of them.
     */
    static final int VTGETPADX3_STATE = 86;	// Getting X.3 parameters from minitel
    static final char M_ECRAN = 0x00;   // MODE ECRAN
    static final char M_CLAVIER = 0x01;	// MODE CLAVIER
    static final char M_MODEM = 0x02;	// MODE MODEM
    static final char M_PRISE = 0x03;	// MODE PRISE
    /**
     * Teletel colour numbers. They serve as the 3-bit ink and paper fields of an Att value and as
     * indices into m_RgbColors and m_RgbBlack.
     */
    static final char BLACK = 0;	// couleurs Teletex
    static final char RED = 1;
    static final char GREEN = 2;
    static final char YELLOW = 3;
    static final char BLUE = 4;
    static final char MAGENTA = 5;
    static final char CYAN = 6;
    static final char WHITE = 7;
    /**
     * Opaque ARGB values (alpha 0xff) for the bright half of the palette: slot 0 and slots 9 to 15
     * of m_RgbColors.
     */
    static final int NOIR = 0xff000000;	// couleurs TWINVT
    static final int ROUGE = 0xffff0000;
    static final int VERT = 0xff00ff00;
    static final int JAUNE = 0xffffff00;
    static final int BLEU = 0xff0000ff;
    static final int VIOLET = 0xffff00ff;
    static final int CIEL = 0xff00ffff;
    static final int BLANC = 0xffffffff;
    /**
     * Dimmer ARGB values for slots 1 to 8 of m_RgbColors. ChooseAttb adds AT_BOLD (8) to the ink
     * index, so plain ink 1 to 7 draws with these and bold black (8) draws with LNOIR.
     */
    static final int LNOIR = 0xff7f7f7f;	// half toned
    static final int LROUGE = 0xff800000;
    static final int LVERT = 0xff008000;
    static final int LJAUNE = 0xff808000;
    static final int LBLEU = 0xff000080;
    static final int LVIOLET = 0xff800080;
    static final int LCIEL = 0xff008080;
    static final int LBLANC = 0xffc0c0c0;	// grayed blanc
    static final int LGRIS = 0xff808080;	// grayed noir
    /**
     * Grey levels for slot 0 and slots 9 to 15 of m_RgbBlack. SetInkPap, EraseBkGnd and Cls use
     * that table when m_bGrayScale is set.
     */
    static final int GSNOIR = 0xff000000;   // grayscale table
    static final int GSROUGE = 0xff686868;
    static final int GSVERT = 0xff969696;
    static final int GSJAUNE = 0xffe2e2e2;
    static final int GSBLEU = 0xff4c4c4c;
    static final int GSVIOLET = 0xff7f7f7f;
    static final int GSCIEL = 0xffb2b2b2;
    static final int GSBLANC = 0xffffffff;
    /**
     * Marker byte (30). Cls fills the map with this value, and MatchKey takes no action when a
     * click lands on it.
     */
    static final byte MARKER = 0x1E; //line marker for page attributes
    /**
     * Single shift 2 (25). MiniXlat writes it first in an accent triple, and on TELETEL EmulateBuf
     * enters VTACCENT1_STATE on the same byte.
     */
    static final char SS2 = 0x19;	// code controle G2
    /**
     * Accent selectors that follow SS2. MiniXlat writes them as the second byte (65, 66, 67, 72),
     * and VTAccent2 switches on the same letters held in m_AccType.
     */
    static final char GRAVE = 0x41; //Accents for VT220
    static final char AIGU = 0x42;
    static final char CIRC = 0x43;
    static final char TREMA = 0x48;
    /**
     * Layout of a cell's Att: bits 0-2 ink, bit 3 bold (selects the bright palette half), bits 4-6
     * paper, bit 7 blink, then the double-height, double-width, underline, inverse, graphic,
     * upper-half, masked and protected flags. AT_HAUT, AT_LARGE and AT_UPHALF (0x2300) describe
     * the size of the row and are kept when a character is written.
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
     * ChooseAttb passes AT_UPHAUT (either half of a double-height pair) to SetFontSize as double
     * height. ESC # 3 sets AT_UPLARGE on the top row.
     */
    static final char AT_UPHAUT = AT_HAUT | AT_UPHALF;
    static final char AT_UPLARGE = AT_LARGE | AT_UPHALF;
    static final char AT_ALL = (char) 0xffff;
    static final int IDSCOUNTRYMIN = 9472;
    static final int IDSCOUNTRYMAX = 9482;
    // definition de l'interclic ... boudiou ! En millisecondes
    private static long mouseDoubleClickThreshold = 300;

    /**
     * When set, MatchKey ignores clicks on row-0 words that would connect or disconnect.
     */
    boolean m_disabledMouseConnect = false;

    /**
     * Set while a capture is replayed through ReadFromFile. That method clears it at end of file
     * or on a read error.
     */
    boolean m_bReadFromFile = false;
    /**
     * True while Control is held, as tracked by keyPressed and keyReleased. MatchKey then skips
     * the automatic send that follows a double click.
     */
    boolean ctrlKeyPressed = false;

    /**
     * Replay stream. The first ReadFromFile call opens it from the parent's ReplayFile, and it
     * stays open between calls.
     */
    DataInput m_ReadFile = null;
    /**
     * Configuration that LoadKbdFromRC reads through checkPrgmKey. It is null until
     * setTerminalProperties or HandleClientProperties supplies it; until then the built-in key
     * table is used as is.
     */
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

    /**
     * Owning component. Drawing, writing and status code cast it to Javelin, so any other type
     * fails at the first such call.
     */
    Component m_Parent = null;		//parent frame ref.
    /**
     * Cell grid indexed [row][column], sized m_WndHeight by m_WndWidth. Every handler indexes it
     * with m_Ligne and m_Colon, so those must stay in range. Switching to 132 or 80 columns
     * reallocates it.
     */
    public Plot[][] m_ScrMap = null;		// Plan ecran en memoire
    private Context m_Context = null;		//Context class ref.
    /**
     * Observation objects being waited on. CheckForWaitAtDone returns the first one whose
     * CheckWaitAt succeeds.
     */
    public Vector m_WaitAtList = null;		//Attribute waiting for display

    /**
     * When set, every colour lookup uses m_RgbBlack instead of m_RgbColors.
     */
    public boolean m_bGrayScale;		// default = false

    public Caret m_Caret = null;
    /**
     * Whether the caret should be visible. paint, EmulateBuf and ShowCaret show it only when this
     * is true, and the erase and scroll routines reset it from m_fTECM.
     */
    public boolean m_fCaret;		// Caret displayed?
    /**
     * True once ShowCaret has created m_Caret; every caret call checks it first.
     */
    public boolean m_bExistCaret;		// Caret exists?
    /**
     * Tracks whether the caret is currently hidden, so hide and show calls are not repeated.
     */
    public boolean m_bCaretHidden;
    public boolean m_bGotCursorOn;

    public boolean HasFocus = false;

    /**
     * Cell size in pixels. setSizes computes it as the screen size divided by the column and row
     * counts, and each new CDC refreshes it.
     */
    public short m_ChrHeight;			//chr sizes in pixels
    public short m_ChrWidth;		// Largeur caracteres en pixels
    public short m_WndHeight;			//wnd sizes in chars
    public short m_WndWidth;		// Largeur fenetre en nombre de colonnes
    public int m_ScreenWidth;		//screen sizes in pixels
    public int m_ScreenHeight;		// Hauteur fenetre en pixels
    public int m_DisplayStrategy;
    public int m_DisplayZoom = 96;
    /**
     * Cursor row, 0-based. On TELETEL row 0 is the status row, so m_HomeLine is 1 there, and CSI
     * H, RS and the erase routines place the cursor relative to it.
     */
    public short m_Ligne;				//curs V position
    /**
     * Cursor column, 0-based. On a double-width row it counts physical cells, two per character,
     * and VerifyWidth converts it when the row type changes.
     */
    public short m_Colon;				//curs H position

    private short m_TempLine;
    private short m_TempCol;
    /**
     * Attribute written into each new cell: paper << 4 | ink, plus the bold, underline, inverse
     * and blink bits from SelectAttb. ESC 7 saves it and ESC 8 restores it.
     */
    private char m_CurAttb;				// variables alias
    private char m_Ink;		// Couleur courant
    private char m_Paper;		// Fond courant
    private char m_CurInk;		// Couleur courant
    private char m_CurPap;		// Fond courant
    /**
     * Paper used to blank the rows that RollUp and RollDown open and to fill erased backgrounds in
     * EraseBkGnd. EraseAllScr resets it from m_Paper.
     */
    private char m_RefPap;		// Fond de reference
    /**
     * Extra rendering bits. 0x01, set by SGR 11, makes BEL, BS, HT, LF, VT, FF and CR display as
     * characters. 0x02, set by SGR 12, forces bit 7 on every received character. SGR 10 clears
     * both.
     */
    private char m_X64Attb;			//double & hidden
    private char m_TabSize;
    private char m_wNumColors;                    // count of accessible actual colors

    private boolean m_BlinkState;
    /**
     * Auto-wrap. When set, a character written in the last column moves the cursor to the start of
     * the next line; when clear, the cursor stays in the last column.
     */
    private boolean m_fWrap;
    private boolean m_bRIPscrip;
    private boolean m_bCRSendsLF;			// CRLF / CR mode
    /**
     * FromKbVT100 sends DEL for Backspace when this flag differs from the Shift state.
     */
    private boolean m_bBSSendsDEL;		// BS=DEL / BS=BS mode
    /**
     * When set, the byte after ESC goes to VT52Escape instead of AnsiEscape and keys use the VT52
     * encodings. VT52Init sets it; the VT100 and VT220 initialisers clear it.
     */
    private boolean m_fVT52;
    private boolean m_fOnF1F12;				// for Teletel
    /**
     * Whether the row at m_Ligne was double width when VerifyWidth last ran. It decides whether
     * the column needs doubling or halving.
     */
    private boolean m_fWasDouble;
    private boolean m_fBold;
    private boolean m_bPassThrough;		// Code vers imprimante
    public boolean m_fLine;
    private boolean m_bPrevDcnx;			//Previous DCNX on Minitels

    private char m_CurBold;
    private int m_Count;
    /**
     * Picks which module entry of m_Modules[0] enables the DC2 repeat count in VTGetCount: column
     * 2 when zero, column 3 otherwise.
     */
    private char m_SwapPriseModem;			// Terminal prise/modem sous Minitel
    /**
     * 4 by 4 on/off flags (1 = on), all set by ResetStatusFct. The aigu sequences switch one
     * entry, and SendAiguAck reports a row of four as bits.
     */
    private byte[][] m_Modules;
    private char m_coordx;			// Caractère représentant la colonne pour x,y
    /**
     * Cursor saved when a TELETEL US sequence moves to row 0. A line feed received on row 0
     * restores it together with m_OldShift.
     */
    short m_OldLine;		// position sauvegardee
    short m_OldColn;
    private char m_OldShift;
    /**
     * First module index from an aigu sequence, 0 to 3; it is also the row that SendAiguAck
     * reports.
     */
    byte m_Aigu1;				// Sauvegarde 1ere partie de l'aigu
    private byte m_Aigu2;				// Sauvegarde 2eme partie de l'aigu
    private byte m_AccType;			// type d'accent actuel

    /**
     * Bit 0x02 (STAT_RL) selects scrolling at the bottom margin in LineFeed. VTRoll2 copies that
     * bit from the received byte, and VT100Init sets it for non-TELETEL emulations and for TELETEL
     * in TeleinfoMode.
     */
    public char m_StatusFct;
    /**
     * Key encoding mode for SendSepXX: 0 sends SEP then the key, 1 sends the key then CR, 2 sends
     * an ESC-encoded triple. It also decides whether status replies end with CR. VTGot31 sets it
     * to 1 or 0.
     */
    private char m_fPAD;			// On est connecté en PAD
    private char m_KbExtendedMode;
    /**
     * When set, SendAiguAck stays silent. ESC : d R sets it, and ESC : e R sets it from
     * IsMinitelDevice.
     */
    private boolean m_NoAckFlag;
    /**
     * Carrier state that VTLineState shows as 'C' or 'X' on row 0.
     */
    public boolean m_fCarrier;		// TRUE if connected
    /**
     * TELETEL sub-mode in which Backspace and Enter send plain BS and CR instead of SEP-coded
     * keys.
     */
    public boolean TeleinfoMode;
    private boolean m_bRedo;		//repeat last command
    private boolean m_bAtlCom;		//got ATL command
    private boolean m_bTreatPrinting;	//treat advanced printing commands
    private boolean m_fAutoPrint;		//auto print mode
    /**
     * True while connected. SendKey sends nothing otherwise, the caret appears on focus only then,
     * and MatchKey types clicked words to the host only then.
     */
    public  boolean m_fCommOpCl;		// Communication en cours
    /**
     * Identification blocks filled by LoadBlock1 and LoadBlock2: up to 16 bytes, ended by 0x04,
     * always followed by a zero.
     */
    private byte[] m_szBlock1;			//block1, containing Y/YZY/XATMajic
    private byte[] m_szBlock2;			//block2, containing Y/YZY/XATMajic

    /**
     * Write position in the block being loaded; TreatTeletelSeq resets it to 0 before each block.
     */
    private char m_BlockIndex;
    /**
     * Sub-state that hides TELETEL output after ESC %: 1 hidden, 2 after ESC, 3 after ESC /, 4
     * after ESC %. It returns to 0 on ESC / ? or ESC % @.
     */
    private byte m_wDontDisplay;			//Don't display the current char, even if no printing!
    private int PrtPtr;
    /**
     * Last received byte, after the bit-8 forcing; VTGetCount repeats it.
     */
    private char m_LastChar;

    /**
     * Parser state, one of the *_STATE values; EmulateBuf dispatches each byte on it.
     */
    private char m_State;		// Status niveau decodage escape

    /**
     * Cursor saved by ESC 7 and CSI s and restored by ESC 8 and CSI u. EraseAllScr resets it to
     * the home position.
     */
    private short m_SaveLine;		// Pos curseur sauvee
    private short m_SaveColon;		// Pos curseur sauvee
    /**
     * First usable row: 1 for TELETEL, which keeps row 0 as the status row, and 0 otherwise.
     * Cursor movement, scrolling and CSI H add it or respect it.
     */
    private short m_HomeLine;			// End of print: move cursor here (Teletel)
    private char m_SaveAttb;			// Attributs de rendu sauvegardes
    private char m_nColBldInv;			// valeur de fond : bold, invert
    /**
     * Numeric parameters of the current CSI or DCS sequence, 0 when omitted. Handlers such as
     * AnsiExec turn 0 into 1 where a count is meant.
     */
    private short[] m_value;		// derniere valeur decimale (pour DECSTBM)
    /**
     * Private marker for each parameter. ESC [ fills every slot with a space. The erase routines
     * read slot 0 to tell '?' (selective erase, which keeps AT_PTECTED cells) from a plain erase.
     */
    private byte[] m_prefix;		// caractere separateur, '<' '=' '?' ou ' '
    /**
     * Index of the parameter being collected; after the final byte it is the number of parameters.
     * AnsiSetMode, AnsiResetMode and SelectAttb loop up to it.
     */
    private int m_ParmNum;			// Nombre de parametres
    /**
     * Number of digits of the current parameter held so far in m_ParmBuff.
     */
    private int m_CharNo; 			//position dans le parametre en cours
    private byte[] m_ParmBuff;	// buffer de construction du parametre stocke dans value.

    /**
     * Byte strings sent for the configurable keys, indexed as FindConfKey computes. LoadKbdFromRC
     * rebuilds the table on each emulation init, and DECUDK definitions change it.
     */
    private ConfKeys[] m_ConfKeys;		// Table for all available keys
    /**
     * One entry per column: 'T' marks a tab stop, anything else means none. Tab, VTSetTabStop and
     * VTClrTab use the logical column, which is halved on double-width rows.
     */
    private char[] m_TabStop;			// tableau des tabulations
    /**
     * Character set designated to each of G0 to G3, stored as the final byte of its designation
     * ('B', '0', '<', national letters). Translate and GetNRCCode read the entries that m_GLShift
     * and m_GRShift select.
     */
    private char[] m_GnSet;				// POINTEUR GESTION JEUX G
    /**
     * Index into m_GnSet of the set invoked into the left half, which covers bytes below 0x80.
     */
    private char m_GLShift;		// Table de la partie gauche
    private char m_GRShift;		// Table de la partie droite
    /**
     * Single-shift save slots; 0xFF means none is pending. ESC N or ESC O stores the current
     * m_GLShift here and invokes G2 or G3, and on VT220 Translate restores it after one character.
     */
    private char m_nSS3;		// Fonction SS3 en attente
    private char m_nSS2;		// Fonction SS2 en attente
    /**
     * When set, Translate leaves bytes of 0x80 and above untouched instead of applying the
     * right-half set.
     */
    private boolean m_fNRCM;				// NR 7 bit mode
    private boolean m_fSRM;				// local echo mode
    private boolean m_fTECM;		// = TRUE when the text cursor is to be shown after a full erase
    /**
     * When set, VTReport sends each C1 control it knows as ESC plus a 7-bit byte. ESC SP F sets it
     * and ESC SP G clears it.
     */
    private boolean m_fS7C1T;			// Xmit 7bits controls
    /**
     * Byte being built from two hex digits of a DECUDK definition, high nibble first.
     */
    private byte m_nKeyVal;			// pour la commande DECUDK. hexa byte
    /**
     * DEC key number being defined, 17 to 34 when valid; GetUdkKeyNo maps it to a m_ConfKeys slot.
     */
    private int m_UdkKeyNo;			// num de la touche de fonction
    /**
     * First DECUDK parameter. 0 clears every definable key before loading; 1 clears each key only
     * as it is defined.
     */
    private int m_UdkPc;			// valeurs de parametres, dans VtCount
    private int m_UdkPl;			// Longueur image de la touche de fonction
    /**
     * True after the high hex digit of a DECUDK byte, so the next digit completes the byte.
     */
    private boolean m_fSecondDigit;		// Mode deuxieme digit

    /**
     * Cursor key mode (CSI ? 1 h). VTArrow then sends SS3 instead of CSI before the direction
     * letter.
     */
    private boolean m_fCkMode;			// clock mode, doit-on ajouter CR?
    /**
     * 132-column mode flag. AnsiSetMode and AnsiResetMode resize m_WndWidth and reallocate the
     * grid when it changes.
     */
    private boolean m_f132;				// 132 col mode
    /**
     * Screen reverse mode. VTInvertScreen runs only when the flag actually changes, so the map is
     * never inverted twice.
     */
    private boolean m_fScnMode;			// screen mode reverse
    /**
     * Origin mode. CSI H then counts rows from m_TopMarg and stops at m_BotMarg, and CSI 6 n
     * reports the row relative to the top margin.
     */
    private boolean m_fOrgMode;		// Sauve mode origine
    /**
     * Scrolling region as 0-based inclusive rows, with m_TopMarg < m_BotMarg. VTSetMarg keeps both
     * within 0..m_WndHeight-1.
     */
    private short m_TopMarg;		//marges
    private short m_BotMarg;		// Limite basse de RollUp RollDown
    private short m_StTopMarg;		//ancienne valeur de marge m_TopMarg
    private short m_StBotMarg;		//ancienne valeur de m_BotMarg
    /**
     * Insert mode (CSI 4 h). DefaultEmulateBuf shifts the rest of the row right before writing
     * each character.
     */
    private boolean m_fInsertOn;			// mode caractere/insertion
    private boolean m_bGoVdtxtMode;		//Use Videotex mode (DRCS enabled)
    /**
     * When set, Tfi1 adds four more bytes to its reply.
     */
    private boolean m_bEnableDRCS;			// For download Gx fonts, DRCS...
    /**
     * New-line mode (CSI 20 h). LineFeed also returns to column 0, and Enter in FromKbVT100 adds
     * LF.
     */
    private boolean m_fLNM;
    private boolean m_fKeyLock;
    /**
     * Keypad application mode, set by ESC = and cleared by ESC >. VTKeyPad then sends escape
     * sequences for keypad keys.
     */
    private boolean m_fAppMode;			// application mode pour claviers
    private boolean m_fColMode;			// ANSI column mode
    /**
     * Low nibbles of the IAN sequence bytes; VTGetIAN3 tests both for 1.
     */
    public char m_cIAN1;			// Stockage parametres de la fiche d'annuaire
    public char m_cIAN2;			// dans le cas de la connexion d'un client.
    /**
     * Low nibbles of the two TAR digits. VTGetTAR3 and VTGetTAR4 combine them as TAR1 * 10 + TAR2.
     */
    public char m_cTAR1;			// Stockage parametres TAR dans le cas
    public char m_cTAR2;			// d'implantation client.

    /**
     * Set after VTGetIAN4D has sent the service code once, so later requests do not send it again.
     */
    boolean m_fServiceDone;
    boolean m_bReadyForService;
    /**
     * Capture flags raised by the IAN and TAR sequences. CnxFin disconnects when exactly one of
     * them is set or when the parent's m_3622 is false; otherwise it sends ** and the F key.
     */
    public boolean m_bCapGeminiIAN;		// Capture Gemini IAN request
    public boolean m_bCapGeminiTAR;		// Cap Gemini IAN-TAR type
    /**
     * Current emulation: VT52, VT100, VT220 or TELETEL. Many handlers branch on it.
     */
    public char m_EmulId;			// Emulation ID
    /**
     * 256-entry byte maps built by SetCountry. m_mpRxData turns a received national byte into its
     * ISO value and m_mpTxData does the reverse; an entry of 0 means the byte passes unchanged.
     */
    byte[] m_mpRxData;		// Mapping Local->ISO
    byte[] m_mpTxData;		// Mapping ISO->Local
    /**
     * National replacement tables, one row per country 1 to 10, stored at index country - 1.
     * Element 0 holds the pair count, followed by (local, ISO) pairs. The longest row uses
     * elements 1 to 24 of the 25.
     */
    byte[][] m_rgpmp;		// Conversions tables
    /**
     * Country index 0 to 10 from the last GetNRCCode call; DEC private status 26 also reads it.
     */
    private short m_iCountry;			// language/country split
    /**
     * Keyboard dialect number reported for each m_iCountry value.
     */
    byte[] m_TabKbdDialect;		// Keyboard dialect selection table

    /**
     * Pending run of characters already written to the map but not yet drawn. FlushDisplay draws
     * m_ToDraw of them, starting at the run's first cell, and resets the count.
     */
    public char[] m_szToDraw;			// chars to be drawn when "PAINT" gets called
    public int m_ToDraw;			// chars in string szToDraw to be repainted
    private int m_BytesToEat;			//number of bytes to be ignored (transparent mode states)
    private boolean m_CurUnder;		// underlined Caret
    private boolean m_CurWidth = false;	// double = true; normal = false
    private boolean m_CurHeight = false;	// double = true; normal = false
    /**
     * Scratch copy of a row segment used by WritePaint for each same-attribute run.
     */
    private char[] m_szCtrlxRepeat;		// Special CTRL-X CTRL-Y processing...
    private int m_nDontDisplay = 0;		// don't display tempo!
    public Vector m_rectVector = null;
    public Vector m_colorVector = null;
    /**
     * 16-colour palette filled by the constructor: indices 0 to 7 for normal ink, 8 to 15 once
     * AT_BOLD is added.
     */
    public int[] m_RgbColors;		//actual tab of colors used
    public int[] m_RgbBlack;		//bi-level tab of colors used
    public TWinFontVT m_Font;		// Classe contenant les polices

    public boolean bInitDone = false;
    public boolean bCnxDone = false;
    /**
     * Set by SwitchTo40. EmulateBuf then hands the rest of its buffer to the parent terminal's
     * SwitchTo40 and stops.
     */
    public boolean m_bSwitchTo40 = false;		// switch en Videotex
    /**
     * Printer output file, open between StartPrinter and StopPrinter. m_PrtBuf collects the bytes,
     * and they are written out all at once on stop.
     */
    private FileOutputStream m_fo;
    /**
     * While true, CheckPrintXparency sends every received byte to the printer buffer or to its
     * escape parser.
     */
    boolean m_PrintStarted;
    /**
     * Position in printer escape parsing: 0 idle, 1 after ESC, 2 after ESC 5, 3 after ESC 5 x, 4
     * after ESC 6.
     */
    int m_wXparentState = 0;
    /**
     * Set by 0x11 in printer mode, so the following byte is dropped.
     */
    boolean m_bIgnoreNextChar = false;
    /**
     * Set when printing started from ESC 5 x L; ESC 6 T then does not stop the printer.
     */
    boolean m_bStartedFrom35x = false;
    private ByteArrayOutputStream m_PrtBuf;
    public NSelectObj m_SelectObj;


    public TerminalVT(Component Parent)
    {
        // Only component-level setup happens here, but VT100Init at the end calls VTLineState,
        // which casts the parent to Javelin and builds a CDC, so the parent must already be a
        // Javelin.
        m_Parent = Parent; 			//set frame logical reference

        m_fServiceDone = false;
        m_bReadyForService = false;
        m_bCapGeminiIAN = false;
        m_bCapGeminiTAR = false;
        m_fCaret = false;
        m_bExistCaret = false;
        m_bCaretHidden = true;		//hidden until someone makes it visible

        // 80 by 25 cells. setSizes below divides the default 640 by 500 pixel area into 8 by 20
        // pixel cells.
        m_WndWidth = 80;
        m_WndHeight = 25;
        // Set default area for the terminal window
        setSizes(640, 500);			// Lame parameters for missing DISPLAY
        m_Font = new TWinFontVT();
        // Sized to one 80-column row plus one slot; the 132-column mode gives it a wider one.
        m_szCtrlxRepeat = new char[m_WndWidth + 1];
        m_Context = new Context();		// Ready the API class
        // Identification blocks are 20 bytes, so a 16-byte block plus its terminating zero fits.
        m_szBlock1 = new byte[20];
        m_szBlock2 = new byte[20];
        m_fPAD = 0;
        // Every cell needs its own Plot, because the init routines write Att and Car in place.
        m_ScrMap = new Plot[m_WndHeight][m_WndWidth]; //Empty map
        for (int i = 0; i < m_WndHeight; i++)
            for (int j = 0; j < m_WndWidth; j++)
                m_ScrMap[i][j] = new Plot();
        m_Modules = new byte[4][4];			//next fonts to be loaded
        // Clears m_StatusFct and turns every module on. m_Modules must already exist when this
        // runs.
        ResetStatusFct();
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
        // Every stop starts cleared (a space); VT100Init then marks every eighth column.
        m_TabStop = new char[TABSTOPNUM];			// 132 cols mode
        for (int i = 0; i < TABSTOPNUM; i++)
            m_TabStop[i] = ' ';		//set TAB stops
        m_GnSet = new char[4];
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

        // Run buffer sized to one full row plus one slot, because a run never spans rows.
        m_szToDraw = new char[m_WndWidth + 1];			// Allocate graphic mem dump
        m_ToDraw = 0;			// No chars yet
        // MAXCNTCODE rows of MAXENTRYCNT + 13 (25) bytes each; LoadRgpmp fills rows 0 to 9.
        m_rgpmp = new byte[MAXCNTCODE][MAXENTRYCNT+13];
        m_mpRxData = new byte[256];
        m_mpTxData = new byte[256];
        m_iCountry = 0;
        m_TabKbdDialect = new byte[11];
        // Fills the national tables and m_TabKbdDialect before any SetCountry call reads them.
        LoadRgpmp();
        // TELETEL is chosen before VT100Init runs. That call therefore sets m_HomeLine to 1,
        // designates 'B' and 'R' to G0 and G1, and draws the carrier state.
        m_EmulId = TELETEL;
        m_StatusFct = (char) 0xfffd;

        VT100Init();

        // The panel registers itself as its own key and focus listener; finalize removes both.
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
            // Shape 1 passes zero width and full height to Caret.resize, and shape 2 passes full
            // width and zero height; any other value fills the cell. The method returns false when
            // no caret exists.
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
        // m_Caret is dropped, so the next ShowCaret call creates a new one.
        if (m_bExistCaret)
        {
            m_Caret.stop();
            m_Caret = null;
            m_bExistCaret = false;
        }
    }
    public void setSizes(int ScrWidth, int ScrHeight)
    {
        // Cell size is the integer quotient, so leftover pixels stay unused. For example, 650
        // pixels over 80 columns gives 8-pixel cells and 10 spare pixels.
        m_ScreenWidth = ScrWidth;
        m_ScreenHeight = ScrHeight;
        m_ChrWidth = (short)(m_ScreenWidth / m_WndWidth);
        m_ChrHeight = (short)(m_ScreenHeight / m_WndHeight);
        // Reshapes the caret to the new cell size, using the parent's CaretShape.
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
        // The scrolling region covers the whole screen. Unlike VT100Init, this routine starts the
        // cursor at row 0 whatever the emulation.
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
        m_nSS2 = (char) 0xFF;	//SS2 et SS3 du NRC ISO7 mode
        m_nSS3 = (char) 0xFF;	//pour des caract. a 1 SS ou remap -> (byte)-1
        m_fNRCM = true;
        m_GLShift = 0;
        m_GRShift = 2;
        m_GnSet[0] = 'B';	//table des indexes de jeux de caracteres
        m_GnSet[1] = 'B';	//!!! JEUX DE CARACTERE D'USAGE !!!
        // 0x3c is '<', the supplemental set that Translate maps to the upper half.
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
        m_RefPap = m_CurPap;		// Black is IBM compatible
        m_CurAttb = (char)((m_Paper << 4) | m_Ink);	//paper in the high nibble, ink in the low one
        // definition de la ligne de tabulation 0x54='T' -> punched tab
        for (int i = m_TabSize + 1; i < m_WndWidth; i += m_TabSize)
            m_TabStop[i - 1] = 0x54;
        // Loads the VT100 key table (code 1), with any overrides from m_Props.
        LoadKbdFromRC ((short)1, m_Props);
        // Initialisation de l'ecran
        for (int i = 0; i < m_WndHeight; i++)
            for (int j = 0; j < m_WndWidth; j++)
            {
                m_ScrMap[i][j].Att = m_CurAttb;
                m_ScrMap[i][j].Car = 0x20;	//cls stuff...
            }
    }

    void VT100Init()
    {
        // Resets the parser, margins, modes and attributes and blanks the whole map. It does not
        // draw anything; the map is drawn on the next paint.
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

        // TELETEL keeps row 0 for status, so the home row, and the row the cursor starts on, is 1.
        m_HomeLine = (short)((m_EmulId == TELETEL) ? 1 : 0);
        m_Ligne = m_HomeLine;
        m_Colon = 0;
        m_OldLine = m_Ligne;
        m_OldColn = m_Colon;

        if (m_EmulId == TELETEL)
        {
            // TELETEL starts with G1 ('R') in GL. A US to row 0 calls VTSi, and a line feed on row
            // 0 restores this shift.
            m_GLShift =  1;
            m_GRShift =  2;
            m_GnSet[0] = 'B';
            m_GnSet[1] = 'R';
            // (char)-3 is 0xFFFD, which has bit 0x02 clear. Outside TeleinfoMode a line feed on
            // the bottom margin therefore returns to the home row instead of scrolling; in
            // TeleinfoMode the value is 2 and the screen scrolls.
            m_StatusFct = (char)(TeleinfoMode ? 2 : -3);
        }
        else
        {
            m_GLShift =  0;
            m_GRShift =  2;
            m_GnSet[0] = 'B';
            m_GnSet[1] = 'B';
            // Non-TELETEL emulations always scroll at the bottom margin.
            m_StatusFct = 2;
        }
        m_GnSet[2] = '<'; // User preferred supplemental (Multinational)
        m_GnSet[3] = '<'; // User preferred supplemental (Multinational)

        // Sept bits
        m_fS7C1T = true;

        m_TabSize = 0x0008;         // set tabs every 8 spaces

        m_State = NORM_STATE;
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

        // Marks a stop every m_TabSize columns. With 8 the loop sets indices 8, 16, 24 and so on,
        // so Tab from column 0 reaches column 8.
        for (int i = m_TabSize+1; i<m_WndWidth; i+=m_TabSize)
            m_TabStop[i-1] = 'T';   // pose un TAB

        m_fInsertOn = false;
        m_fTECM = true;
        m_bGoVdtxtMode = false;

        LoadKbdFromRC((short) 1, m_Props);      // load VT100 keyboard table from .rc

        // Blanks the grid with the default attribute: paper 0 and ink 7, giving 0x07.
        for(int i = 0; i < m_WndHeight; i++)
            for(int j = 0; j < m_WndWidth; j++) {
                m_ScrMap[i][j].Att = m_CurAttb;
                m_ScrMap[i][j].Car = ' ';
        }

        // Draws the carrier letter in the status row, which exists only on TELETEL.
        if (m_EmulId == TELETEL) {
            VTLineState();
        }
    }

    void VT52Init()
    {
        // Switches to VT52 mode but keeps the current m_CurInk and m_CurPap. Unlike VT100Init it
        // resets neither the colours nor the tab stops, and it points the right half at G0
        // (m_GRShift 0).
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

        if (m_EmulId == TELETEL)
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

        m_HomeLine = (short)((m_EmulId == TELETEL) ? 1 : 0);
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
        // Clears every status bit, including the scroll bit, re-enables acknowledgements and turns
        // every module back on.
        m_StatusFct = '\0';
        m_NoAckFlag = false;

        for(int i=0;i<4;i++)
            for(int j=0;j<4;j++)
                m_Modules[i][j] = 1;
    }

    void RepaintFirstLine(CDC dc)
    {
        // Schedules a repaint, within 10 ms, of one text row at the CDC's offset; on TELETEL that
        // row holds the status.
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
        // Moves the cursor with Home, then blanks rows 1 onward to attribute 7 and the MARKER
        // byte, leaving row 0 in place. It fills the whole area with palette colour 0 and returns
        // the parser to its normal state.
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
        m_State = NORM_STATE;
    }

    public void clearScreen()
    {
        // Builds a temporary CDC over the panel's Graphics so Cls can paint outside paint(). The
        // Graphics is disposed afterwards.
        CDC pDC = new CDC(getGraphics(), m_Font, (short)(m_ScreenWidth/m_WndWidth), (short)(m_ScreenHeight/m_WndHeight), ((Javelin)m_Parent).m_Term);
        m_ChrWidth = pDC.m_ChrWidth;
        m_ChrHeight = pDC.m_ChrHeight;
        Cls(pDC);
        if (pDC.m_hDC != null)
            pDC.m_hDC.dispose();
    }

    public void ReadFromFile()
    {
        // Replays a capture m_WndWidth bytes per call.
        byte []buf = new byte[m_WndWidth];
        int i = 0;

        // The stream is opened on the first call. If the file is missing, replay stops without
        // emulating anything.
        if (m_ReadFile == null) {
            try {
                m_ReadFile = new DataInputStream(new FileInputStream(((Javelin)m_Parent).ReplayFile));
            }
            catch (FileNotFoundException e) {
                m_ReadFile = null;
                m_bReadFromFile = false;
                return;
            }
        }

        try {
            // On end of file or a read error, only the i bytes read so far are emulated and replay
            // mode ends. For example, with 80 columns and 30 bytes left, the last call emulates 30
            // bytes.
            for (i=0; i<m_WndWidth; i++)
                buf[i] = m_ReadFile.readByte();
            EmulateBuf(buf, m_WndWidth);
        }
        catch (EOFException e) {
            m_bReadFromFile = false;
            EmulateBuf(buf, i);
        }
        catch (IOException e) {
            m_bReadFromFile = false;
            EmulateBuf(buf, i);
        }
    }

    public boolean CheckLine(int Line)
    {
        // Valid rows are 0 to m_WndHeight - 1.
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
        // Out-of-range positions read as 0 instead of throwing. CPoke ignores them and CPeek
        // returns 0 for them.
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

        // Returns null for a bad start position or a length that is not positive. Otherwise it
        // collects up to Len characters and stops at the right edge, so LPeek(0, 78, 5) on 80
        // columns gives 2 characters.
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

        // Returns the first pending Observation that reports its wait satisfied, leaving it in the
        // list, or null when none does.
        if (m_WaitAtList.isEmpty() == false) {
            e = m_WaitAtList.elements();
            while (e.hasMoreElements()) {
                if ((ob = (Observation)e.nextElement()) != null)
                    if (ob.CheckWaitAt((GenTerm)((Javelin)m_Parent).m_Term))
                        return ob;
            }
        }
        return null;
    }

    public void SetInkPap(CDC dc, char encre, char papier, char Attrb)
    {
        // Sets text and background colours from palette indices 0 to 15, using the grey table in
        // grayscale mode.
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
        // A top half (AT_UPHALF) counts as double height only if the row below starts with
        // AT_HAUT. A bottom half counts only if the row above starts with AT_UPHALF. On the last
        // or first row, the cell's own row is checked instead.
        if ((Attrb & AT_UPHALF) != 0) {
            // on cherche le texte sur la ligne suivante
            int l = (scrLine<(m_WndHeight-1)) ? (scrLine+1) : scrLine;
            char att = m_ScrMap[l][0].Att;
            if ((att & AT_HAUT) != 0)
                return true;
            else
                return false;
        }
        else if ((Attrb & AT_HAUT) != 0) {
            // on cherche le texte sur la ligne précédente
            int l = (scrLine>0) ? (scrLine-1) : scrLine;
            char att = m_ScrMap[l][0].Att;
            if ((att & AT_UPHALF) != 0)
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
        // Stores the size flags in m_CurWidth, m_CurHeight and m_CurUnder and passes them to the
        // CDC.
        m_CurWidth = doubleWidth;
        m_CurHeight = doubleHeight;
        m_CurUnder = underlined;
        dc.SetFontSize(doubleWidth, doubleHeight, underlined);
    }

    public void ChooseAttb(CDC dc, char Attrb, boolean bDouble)
    {
        // Ink is the low three bits and paper is bits 4 to 6. Inverse swaps the two before the
        // bold bit is added.
        char wrkink = (char)(Attrb & AT_INK);
        char wrkpap = (char)((Attrb & AT_PAPER)>>4);
        if ((Attrb & AT_INVERT) != 0)
        {
            // inversion video
            char temp = wrkink;
            wrkink = wrkpap;
            wrkpap = temp;
        }
        // AT_BOLD is 8, so OR-ing it into an index 0 to 7 selects the bright half of the palette.
        // For example, Att 0x0B gives ink 11, the bright yellow JAUNE.
        char ink = (char)(wrkink | (char)(Attrb & AT_BOLD));      //|BOLD
        char pap = (char)(wrkpap | (char)(Attrb & AT_BOLD));

        // inverted and bold: the bold bit goes to the paper
        if ((Attrb & 0x808) == 0x808)
            GetColors(dc, wrkink, pap , Attrb);
        else GetColors(dc, ink, wrkpap , Attrb);

        // Double height is requested for either half flag (AT_UPHAUT), so both halves use the tall
        // font and the callers clip to one row.
        SetFontSize(dc, (AT_LARGE&Attrb) != 0,
                     (AT_UPHAUT&Attrb) != 0, (AT_UNDER&Attrb) != 0);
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
        // Rows or columns outside the grid draw nothing.
        if (MapLine >= m_WndHeight) return;
        if (MapColon >= m_WndWidth) return;
        // Each pass of the outer loop draws one run of cells that share the same Att. i counts the
        // cells consumed, two per character on double-width rows.
        for (i = 0; i < Len; ) {
// we select proper font
            char Attrb = m_ScrMap[MapLine][MapColon].Att;
            boolean bHaut = (Attrb & AT_HAUT) != 0;
            int wLarge = ((Attrb & AT_LARGE) != 0)?2:1;
            ChooseAttb(dc, Attrb,
                (Attrb & AT_UPHAUT)!=0);

// write chars up to where the attributes change
            for (k = 0; i < Len && Attrb == m_ScrMap[MapLine][MapColon].Att; k++) {
                m_szCtrlxRepeat[k] = (char)(m_ScrMap[MapLine][MapColon].Car);
                MapColon += wLarge;
                i += wLarge;
                if (MapColon >= m_WndWidth)
                    MapColon = m_WndWidth-1;
            }
// for double height chars, we draw the top or the bottom half
            if ((Attrb & AT_HAUT) != 0)
            {
                // Bottom half: the text is drawn one row higher and clipped to this row, so only
                // its lower half shows. The previous clip is restored afterwards.
                Rectangle rc = dc.getClipRect();
                dc.clipRect(lColon, ScrLine, (k*2*m_ChrWidth) , m_ChrHeight);
                dc.TextOut(this,lColon, ScrLine-m_ChrHeight, m_szCtrlxRepeat, k);
                dc.setClip(rc.x, rc.y, rc.width, rc.height);
            } else
            if ((Attrb & AT_UPHALF) != 0)
            {
                // Top half: the text is drawn at this row and clipped to it, so only the upper
                // half of the tall glyph shows.
                Rectangle rc = dc.getClipRect();
                dc.clipRect(lColon, ScrLine, (k*2*m_ChrWidth) , m_ChrHeight);
                dc.TextOut(this,lColon, ScrLine, m_szCtrlxRepeat, k);
                dc.setClip(rc.x, rc.y, rc.width, rc.height);
            }
            else
             dc.TextOut(this,lColon, ScrLine, m_szCtrlxRepeat, k);
            // The next run starts after the cells consumed so far, measured from the first column
            // drawn on the row.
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
        // rc.width and rc.height arrive as right and bottom edges (see paint). Subtracting rc.x
        // and rc.y and adding one cell turns them back into cell counts. With 8-pixel cells, x 16
        // and edge 32: column 2 and a width of (32 + 8 - 16) / 8 = 3 cells.
        int VirtWidth = (rc.width + m_ChrWidth - rc.x) / m_ChrWidth;
        if (VirtWidth > m_WndWidth)
            VirtWidth = m_WndWidth;
        int VirtLine = rc.y / m_ChrHeight;
        int VirtHeight = (rc.height + m_ChrHeight - rc.y) / m_ChrHeight;
        if (VirtHeight > m_WndHeight)
            VirtHeight = m_WndHeight;
        // One WritePaint call per text row, moving down one cell height each time.
        for(int i = 0; i < VirtHeight; i++) {    // display each row
            WritePaint(dc, ScrColon, ScrLine, VirtLine+i, VirtColon, VirtWidth);
            ScrLine += m_ChrHeight;
        }
    }

    public void paint(Graphics g)
    {
      // Any exception during painting is swallowed, so the AWT thread keeps running.
      try {
        Rectangle rc;
        short ScrLine;
        short ScrColon;

        // Printing and screen inversion are parent settings. While printing, the caret is neither
        // hidden nor shown here.
        boolean bIsPrinting = ((Javelin)m_Parent).m_bPrinting;
        boolean bInvert = ((Javelin)m_Parent).m_bInvert;

// instanciate a device context including font info
        CDC pDC = new CDC(g, m_Font, (short)(m_ScreenWidth/m_WndWidth),
            (short)(m_ScreenHeight/m_WndHeight), ((Javelin)m_Parent).m_Term);
        // The CDC may adjust the cell size, and every later pixel computation uses the refreshed
        // values.
        m_ChrWidth = pDC.m_ChrWidth;
        m_ChrHeight = pDC.m_ChrHeight;

        // The caret is hidden before drawing so it is not painted into the text; it is shown again
        // at the end.
        if (m_bExistCaret && !m_bCaretHidden && !bIsPrinting)
        {
            m_Caret.hide();
            m_bCaretHidden = true;
        }

        rc = g.getClipBounds();
        // Without a clip, the whole panel is repainted.
        if (rc == null)
        {
            ((Javelin)m_Parent).Trace("Paint : getClipBounds() not valid!");
            ((Javelin)m_Parent).Trace("Paint : rc = new Rectangle()");
            rc = new Rectangle();
            rc.x = 0;
            rc.y = 0;
            rc.width = m_ScreenWidth-1;
            rc.height = m_ScreenHeight-1;
        } else
        {
            // Clip bounds are made relative to the text area and clamped to it. From here on,
            // width and height hold the right and bottom edges plus one cell, as GenPaint expects.
            // Example: x 16 and width 8 with 8-pixel cells give a width of 32.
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

        // Drawing starts at the cell boundary at or above and left of the clip's top-left corner.
        ScrLine = (short)((rc.y/m_ChrHeight)*m_ChrHeight);
        if (ScrLine<=m_ScreenHeight)        // got nothing to paint if below window!
        {
            ScrColon = (short)((rc.x/m_ChrWidth)*m_ChrWidth);
            if (ScrColon<=m_ScreenWidth)
            {
                GenPaint(pDC, rc, ScrLine, ScrColon);
                // An XOR fill over the clip inverts every pixel drawn; normal paint mode is then
                // restored.
                if (bInvert)                    // wants to invert screen bits!
                {
                    pDC.setColor(Color.black);
                    pDC.setXORMode(Color.white);
                    pDC.fillRect(rc.x, rc.y, rc.width, rc.height);
                    pDC.setPaintMode();
                }
            }
        }
        // The caret is placed at the cursor cell after drawing and is shown only if m_fCaret
        // allows it.
        if (m_bExistCaret && !bIsPrinting)
        {
            m_Caret.setPos(m_Colon*m_ChrWidth, (m_Ligne)*m_ChrHeight);
            if (m_fCaret)
            {
                m_Caret.show();
                m_bCaretHidden = false;
            }
        }

		// Hot spots and any selection are drawn after the text, so they appear on top of it.
		if(m_Parent != null) {
		    Javelin pParent = (Javelin)m_Parent;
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
        // Flips AT_INVERT on every cell except row 0; the screen changes on the next repaint.
        for(int i = 1; i < m_WndHeight; i++)
            for(int j = 0; j < m_WndWidth; j++)
                m_ScrMap[i][j].Att ^= AT_INVERT;
    }

    public void update(Graphics g)
    {
        // Overriding update skips AWT's background clear, because paint covers every cell.
        paint(g);
    }

// Translate accented Latin-1 chars into an SS2 sequence
    void MiniXlat(char c, byte []CnvBuf)
    {
        // SS2 is written first. Each known Latin-1 character gets an accent selector and a base
        // letter, and each symbol gets a second byte of 0. An unknown character sets the first
        // byte to 0, so the caller can tell that no conversion applies.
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

	void SendSepXX(byte c) {
		// The zero written after the data is not sent, because the length passed to Write excludes
		// it.
		byte[] buf = new byte[8];

		switch( m_fPAD ) {
		case 1 : // key followed by CR
			buf[0] = c ;
			buf[1] = 13 ;
			buf[2] = 0 ;
			((Javelin)m_Parent).Write(buf,2) ;
			break ;
		case 2 : // ESC-encoded key on 3 chars
			buf[0] = 27 ;
			// A low nibble of 5 is sent as '/' instead of 0x25. Example: 'F' (0x46) gives ESC,
			// '&' (6 | 0x20), '4' (4 | 0x30).
			if ((c & 0x000F) == 5) buf[1] = '/' ;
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
		// Keys are sent only while a connection is open, and m_bPrevDcnx is cleared whenever one
		// goes out.
		if( m_fCommOpCl )
		{
			SendSepXX(c) ;
            m_bPrevDcnx = false;
		}
	}

	void CnxFin() {
		// The capture file records the last frames before the disconnect decision is made.
		byte[]	buf = new byte[8];

		((Javelin)m_Parent).m_CaptFile.CaptureFrame();	// Reception des dernières trames
		// Disconnects when exactly one of the IAN and TAR capture flags is set or when the
		// parent's m_3622 is false. Otherwise it clears only the TAR flag, sends two asterisks and
		// then the F key through SendKey.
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

		// c is the printable ASCII character of the event, or 0xFFFF when there is none or it lies
		// outside 0x20 to 0x7F. When the WinCE flag is set, c comes from the key code instead of
		// the key char. Without an event, the key value itself is used.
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

		// Each special key tries its configured string first, then falls back to the fixed TELETEL
		// key letter sent through SendKey. Only the default branch sends ordinary characters.
		switch( key ) {
		case KeyEvent.VK_BACK_SPACE : case KeyEvent.VK_LEFT :	// Backspace, flèche gauche
			if( ! ConfigurableKbd(event.getKeyCode(), event.isControlDown(), event.isShiftDown()) )
				SendCorrectionOrBackspace();
			break;
		case KeyEvent.VK_TAB :	// Tab
			if( ! ConfigurableKbd(event.getKeyCode(), event.isControlDown(), event.isShiftDown()) )
				SendKey((byte)'C');
			break;
		case KeyEvent.VK_ENTER : case 13 :	// Entrée
			if( ! ConfigurableKbd(event.getKeyCode(), event.isControlDown(), event.isShiftDown()) )
				SendEnvoiOrReturn();
			break;
		// Escape sends nothing.
		case KeyEvent.VK_ESCAPE :	// Echap
			break;
		case KeyEvent.VK_PAGE_UP : case KeyEvent.VK_UP :	// Page préc., flèche haut
			if( ! ConfigurableKbd(event.getKeyCode(), event.isControlDown(), event.isShiftDown()) )
				SendKey((byte)'B');
			break;
		case KeyEvent.VK_PAGE_DOWN : case KeyEvent.VK_DOWN :	// Page suiv., flèche bas
			if( ! ConfigurableKbd(event.getKeyCode(), event.isControlDown(), event.isShiftDown()) )
				SendKey((byte)'H');
			break;
		case KeyEvent.VK_END :	// Fin
			if( ! ConfigurableKbd(event.getKeyCode(), event.isControlDown(), event.isShiftDown()) )
				SendKey((byte)'D');
			break;
		case KeyEvent.VK_HOME :	// Début
			if( ! ConfigurableKbd(event.getKeyCode(), event.isControlDown(), event.isShiftDown()) )
				SendKey((byte)'F');
			break;
		case KeyEvent.VK_RIGHT : case KeyEvent.VK_DELETE :	// flèche droite, Suppr
			if( ! ConfigurableKbd(event.getKeyCode(), event.isControlDown(), event.isShiftDown()) )
				SendKey((byte)'E');
			break;
		case KeyEvent.VK_INSERT :	// Inser
			if( ! ConfigurableKbd(event.getKeyCode(), event.isControlDown(), event.isShiftDown()) )
				SendKey((byte)'2');
			break;
		case 0xF003 :	// fin de connexion
			CnxFin();
			break;
		default :
			// KeyEvent.CHAR_UNDEFINED is also 0xFFFF, so only printable characters from an event
			// reach SendFromKeyboard.
			if( c != KeyEvent.CHAR_UNDEFINED && c != 0xFFFF )
				SendFromKeyboard((byte)c);
			break;
		}
	}

	public void FlushDisplay(CDC dc, int c, int l)
	{
        // All pending characters are drawn with the attribute of the run's first cell (column c,
        // row l), so callers flush whenever the attribute or position of the run changes.
        if( m_ToDraw != 0 ) {
            char Attrb = m_ScrMap[l][c].Att;

            final boolean bHaut = (Attrb & AT_HAUT) != 0;
            ChooseAttb(dc, Attrb, false);
            // Same half-row clipping as WritePaint: a bottom half is drawn one row up and clipped
            // to row l, and a top half is drawn at row l and clipped to it.
            if( (Attrb & AT_HAUT) != 0 ) {
                // Double hauteur : l'écriture commence à la ligne précédente
                Rectangle rc = dc.getClipRect();
                dc.clipRect(c * m_ChrWidth, l * m_ChrHeight, m_ToDraw * 2 * m_ChrWidth, m_ChrHeight);
                dc.TextOut(this, c * m_ChrWidth, (l - 1) * m_ChrHeight, m_szToDraw, m_ToDraw);
                dc.setClip(rc.x, rc.y, rc.width, rc.height);
            } else if( (Attrb & AT_UPHALF) != 0 ) {
                Rectangle rc = dc.getClipRect();
                dc.clipRect(c * m_ChrWidth, l * m_ChrHeight, m_ToDraw * 2 * m_ChrWidth, m_ChrHeight);
                dc.TextOut(this, c * m_ChrWidth, l * m_ChrHeight, m_szToDraw, m_ToDraw);
                dc.setClip(rc.x, rc.y, rc.width, rc.height);
            }
            else
                dc.TextOut(this, c * m_ChrWidth, l * m_ChrHeight, m_szToDraw, m_ToDraw);
        }

		// The run is emptied even when nothing was pending; EmulateBuf relies on this to restart
		// the run at the cursor.
		m_ToDraw = 0 ;
	}

	int EmulateChar(byte c) {
		// Draws one character immediately at the cursor with its own CDC; the repeat and accent
		// handlers use it. Callers flush any pending run first, because the flush here draws
		// m_szToDraw starting at this character's cell.
		CDC pDC = new CDC( getGraphics(), m_Font,
						(short)(m_ScreenWidth / m_WndWidth),
						(short)(m_ScreenHeight/ m_WndHeight),
						((Javelin)m_Parent).m_Term );

		GetColors( pDC, m_Ink, m_Paper, m_CurAttb );

		short Colon = m_Colon, Ligne = m_Ligne, Count = 0;

		if ((m_X64Attb & 0x02)!=0) c|=0x80; // Force bit 8

        // save the last char received
        m_LastChar = (char) c;

        // update plot
        m_ScrMap[m_Ligne][m_Colon].Car = LocalToISO(Translate(c));
        // Keeps the old cell's 0x2300 bits and adds m_CurAttb without AT_HAUT and AT_LARGE (mask
        // 0xFCFF), so writing a character leaves the row's double-height and double-width flags as
        // they were.
        m_ScrMap[m_Ligne][m_Colon].Att &= 0x2300;
        m_ScrMap[m_Ligne][m_Colon].Att |= m_CurAttb & 0xFCFF;
        Count++;

        m_szToDraw[m_ToDraw++] = (char) m_ScrMap[m_Ligne][m_Colon].Car;
        m_Colon += 1;
        FlushDisplay(pDC, Colon, Ligne);
        // At the right edge, as in DefaultEmulateBuf: with wrap the cursor goes to the next row,
        // without it stays on the last cell, so the column is never past the screen's.
        if( m_Colon >= m_WndWidth)
        {
            if( m_fWrap )
            {
                Cr();
                LineFeed( pDC );
            }
            else
                m_Colon = (short)(m_WndWidth - 1);
        }
        pDC.dispose();

		// Always reports one character handled.
		return 1;
	}

	public void DefaultEmulateBuf(CDC pDC, byte c, short Ligne, short Colon, short Count)
	{
		if ( (m_X64Attb & 0x02)!=0)
			c|=0x80; // Force bit 8

        // save the last char received
        m_LastChar = (char) c;

        // On VT220, bytes 0x80 to 0xA0 are treated as C1 controls rather than displayed.
        if ( m_EmulId == VT220 && (c & 0xFF) > 127 && (c & 0xFF) < 161 ) {
            VT220Cntrl( pDC, (char)(c & 0xFF), Ligne,Colon,Count ) ;
            return;
        }

        // insert char if needed
        if (m_fInsertOn)
            VT100InsertChar(pDC, (short) m_ToDraw);

        // update plot
		m_ScrMap[m_Ligne][m_Colon].Car = LocalToISO(Translate(c));
		// Same attribute merge as EmulateChar: the row's size flags survive the write.
		m_ScrMap[m_Ligne][m_Colon].Att &= 0x2300;
		m_ScrMap[m_Ligne][m_Colon].Att |= m_CurAttb & 0xFCFF;
		Count++;

        // The character joins the pending run; EmulateBuf draws it later with FlushDisplay.
        m_szToDraw[m_ToDraw++] = (char) m_ScrMap[m_Ligne][m_Colon].Car;
		boolean bDouble = (m_ScrMap[m_Ligne][m_Colon].Att & AT_LARGE) != 0;

        // A double-width character covers two cells. The second cell is blanked and keeps only its
        // underline, inverse, bold, ink and paper bits (mask 0x0C77).
        if (bDouble) {
            m_ScrMap[m_Ligne][m_Colon + 1].Car = ' ';
            m_ScrMap[m_Ligne][m_Colon + 1].Att &= 0x0C77;
        }
        m_Colon += bDouble ? 2 : 1;
		// At the right edge the run is drawn before the cursor moves. Without wrap, the cursor
		// stays on the last cell, or on the last pair of a double-width row, so the next character
		// overwrites it.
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
		// Hides the caret for the whole buffer so it is not drawn into the text.
		if( m_bExistCaret && ! m_bCaretHidden ) {
			m_Caret.hide() ;
			m_bCaretHidden = true ;
		}

		CDC pDC = new CDC(getGraphics(), m_Font,
						  (short)(m_ScreenWidth / m_WndWidth),
						  (short)(m_ScreenHeight / m_WndHeight),
						  ((Javelin)m_Parent).m_Term);
		m_ChrWidth = pDC.m_ChrWidth ;
		m_ChrHeight = pDC.m_ChrHeight ;

		// Get Write Colors
		GetColors( pDC, m_Ink, m_Paper, m_CurAttb );

		pDC.SetBkMode( true );

		// Colon and Ligne mark where the pending run in m_szToDraw starts. Handlers that move the
		// cursor flush first and then reload them.
		short Colon = m_Colon, Ligne = m_Ligne, Count = 0 ;

		for ( i=0; i<wLen; i++) {
			c = lpBuf[i] ;
			// DefaultEmulateBuf and EmulateChar can't reload the run start: an empty run starts at
			// the cursor, wherever they left it.
			if( m_ToDraw == 0 ) {
				Colon = m_Colon ;
				Ligne = m_Ligne ;
			}

			// While printing, bytes go to the printer parser and never reach the screen.
			if( CheckPrintXparency(c) )
				continue ;

            // For example, after ESC % the bytes 'A', ESC, '/' and '?' are all swallowed, and
            // display resumes with the following byte.
            if( m_wDontDisplay != 0 && m_EmulId == TELETEL ) {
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
                        // With m_X64Attb bit 0x01 set, BEL, BS, HT, LF, VT, FF and CR are
                        // displayed as characters instead of acting.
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
                        // On TELETEL row 0, an LF ends the status-row visit: it restores the shift
                        // and cursor position saved when US moved to row 0. Elsewhere LF, VT and
                        // FF all act as a line feed.
                        case 10 : case 11 : case 12 : if( Ligne == 0 && c == 10 && m_EmulId == TELETEL) // LF
                                {   FlushDisplay(pDC,Colon,Ligne) ;
                                    m_fCaret = true;
                                    VTSx(m_OldShift);
                                    m_Ligne = m_OldLine;
                                    m_Colon = m_OldColn;
                                    Colon = m_Colon ;
                                    Ligne = m_Ligne ;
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
                                // On TELETEL row 0, DC1 and DC4 show and hide the caret instead of
                                // being displayed.
                                if( Ligne == 0 && m_EmulId == TELETEL)
                                    m_fCaret = true;
                                else
                                    DefaultEmulateBuf( pDC,c,Ligne,Colon,Count ) ;
                                break;
                        // On TELETEL, DC2 starts a repeat count for the last character, handled by
                        // VTGetCount.
                        case 18 : if( m_EmulId == TELETEL)
                                {   FlushDisplay(pDC,Colon,Ligne) ;
                                    m_State = VTCOUNT_STATE;
                                }
                                else
                                    DefaultEmulateBuf(pDC,c,Ligne,Colon,Count) ;
                                break;
                        case 19 : // DC3
                                // On TELETEL, DC3 (SEP) makes VTGetSep wait for an ESC; any other
                                // following byte is dropped.
                                if( m_EmulId == TELETEL)
                                {   FlushDisplay(pDC,Colon,Ligne) ;
                                    m_State = VTSEP_STATE;
                                }
                                else
                                    DefaultEmulateBuf(pDC,c,Ligne,Colon,Count) ;
                                break;
                        case 20 : // DC4
                                if( Ligne == 0 && m_EmulId == TELETEL)
                                    m_fCaret = false;
                                else
                                    DefaultEmulateBuf(pDC,c,Ligne,Colon,Count) ;
                                break;
                        case 22 : case 25 : case 28 : // SYN EM FS
                                // On TELETEL, SYN, SS2 and FS start an accent sequence only when
                                // the cursor is on row 0; otherwise they go to DefaultEmulateBuf.
                                if( (m_EmulId == TELETEL) && Ligne == 0)
                                    m_State = VTACCENT1_STATE;
                                else
                                    DefaultEmulateBuf(pDC,c,Ligne,Colon,Count) ;
                                break;
                        case 24 : case 26 : // CAN & SUB
                                // TELETEL drops CAN and SUB, except that CAN on row 0 clears from
                                // the cursor to the end of that row.
                                if( m_EmulId == TELETEL)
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
                        // On TELETEL, RS homes the cursor to m_HomeLine, column 0.
                        case 30 : if( m_EmulId == TELETEL) // RS
                                {   FlushDisplay(pDC,Colon,Ligne);
                                    m_Ligne = m_HomeLine;
                                    m_Colon = 0;
                                    Ligne = m_Ligne;
                                    Colon = m_Colon;
                                }
                                else
                                    DefaultEmulateBuf(pDC,c,Ligne,Colon,Count) ;
                                break;
                        // On TELETEL, US takes two coordinate bytes next, handled by GetTeletelX
                        // and GetTeletelXY.
                        case 31 : if( m_EmulId == TELETEL)
                                {   FlushDisplay(pDC,Colon,Ligne) ;
                                    m_State = VTTELETELX_STATE;
                                }
                                else
                                    DefaultEmulateBuf(pDC,c,Ligne,Colon,Count) ;
                                break;
                        case 27 : m_State = ESC_STATE ; // ESCape
                                break;
                        // On TELETEL, DEL deletes the character under the cursor; other emulations
                        // ignore it.
                        case 127: if( m_EmulId == TELETEL)
                                {   FlushDisplay(pDC,Colon,Ligne);
                                    VT100DeleteChar(pDC, (short)1);
                                }
                                break;
                        case 0  : // NULL
                                break;
                        // ENQ goes to TreatTeletelSeq, which handles 0x05 by calling IdentBlock1.
                        case 5 : if( m_EmulId == TELETEL)
                                     TreatTeletelSeq(c) ;
                                 break;
                        default : DefaultEmulateBuf(pDC,c,Ligne,Colon,Count) ;
                                  break;
                     }
                     break;
                     // Space is the default prefix of the sequence (m_prefix[0], which the erase
                     // routines read) until '?', '=', '<' or '>' after CSI replaces it.
                     case ESC_STATE : m_prefix[0] = 32 ;
                         // The pending run is drawn before the escape handler runs, because that
                         // handler may move the cursor or change attributes.
                         FlushDisplay(pDC,Colon,Ligne);
                         if (m_fVT52) VT52Escape( pDC,c ) ;
                         else AnsiEscape( pDC,c );
                         Colon = m_Colon ;
                         Ligne = m_Ligne ;
                         break;
                case PARM_STATE :
                         // An ESC inside a CSI abandons it and starts a new escape.
                         if(c==27)
                         {    m_State = ESC_STATE ; // ESCape
                         break;
                         }
                         // '?', '=', '<' and '>' set the marker of the current parameter.
                         if( (c==63) || (c==61) || (c==60) || (c==62) )
                         {     m_prefix[m_ParmNum]= (byte)c ;
                         break ;
                         }
                         if( isdigit((char)c) )
                         {     if( m_CharNo < 16 ) m_ParmBuff[m_CharNo++]= c ;
                         break ;
                         }
                         // Spaces are ignored; any other byte ends the current parameter.
                         if( c == 32 ) break ;
                         // The digits become m_value[m_ParmNum]. For ESC [ 1 2 ; 5 H, the ';'
                         // stores 12 in slot 0 and the 'H' stores 5 in slot 1 before AnsiExec
                         // runs.
                         int res = 0;
                         for (int k=0; k < m_CharNo; k++)
                             res = res * 10 + (m_ParmBuff[k] - 48);
                         m_value[m_ParmNum]= (short)res;
                         if( m_ParmNum < Math.min(m_value.length, m_prefix.length) - 1 )
                             m_ParmNum++;
                         m_CharNo = 0;
                         // A ';' only closes the parameter; any other byte is the final byte and
                         // goes to AnsiExec.
                         if( c==59 ) break ;
                         if (AnsiExec( pDC,c ))
                         {  m_State = NORM_STATE ; // Ansi Escape
                         Colon = m_Colon ;
                         Ligne = m_Ligne ;
                         }
                         break ;
           case VTHANDLE35_STATE : Handle35(c);
                         break;
                case LOADBLOCK2_STATE : LoadBlock2(c);
                         break;
                case LOADBLOCK1_STATE : LoadBlock1(c);
                         break;
                case VTTELETELTFI_STATE : TeletelTfi1(c);
                         break;
                case VTTELETELX_STATE : GetTeletelX(c);
                        break;
                case VTTELETELXY_STATE : GetTeletelXY(c);
                        // After a US position or a VT52 ESC Y column, the run restarts at the new
                        // cursor.
                        Ligne = m_Ligne;
                        Colon = m_Colon;
                        break;
                // The run is drawn before repeating, because EmulateChar draws from its own cell.
                case VTCOUNT_STATE : FlushDisplay(pDC,Colon,Ligne) ;
                        VTGetCount(pDC,c);
                        break;
                case VTSEP_STATE : VTGetSep(c);
                        break;
                case VTGOT32_STATE : VTGot32(c);
                        break;
                case VTGOT3A_STATE : VTGot3a(c);
                        break;
                case VTGET3BYTE_STATE : VTGet3Byte(pDC,c);
                        break;
                case VTMODESTART_STATE : VTModeStart( c ) ;
                        break;
                case VTMODESTOP_STATE : VTModeStop( c ) ;
                        break;
                case VTNOACK_STATE : VTNoAck( c ) ;
                        break;
                case VTDOACK_STATE : VTDoAck( c ) ;
                        break;
                case VTGETAIGU1OFF_STATE : VTGetAigu1OFF( pDC,c ) ;
                        break;
                case VTGETAIGU1ON_STATE : VTGetAigu1ON( pDC,c ) ;
                        break;
                case VTGETAIGU2OFF_STATE : VTGetAigu2OFF( pDC,c ) ;
                        break;
                case VTGETAIGU2ON_STATE : VTGetAigu2ON( pDC,c ) ;
                        break;
                case VTKBEXTMODESTART1_STATE : VTKbExtModeStart1(c);
                        break;
                case VTKBEXTMODESTOP1_STATE : VTKbExtModeStop1(c);
                        break;
                case VTKBEXTMODESTART2_STATE : VTKbExtModeStart2(c);
                        break;
                case VTKBEXTMODESTOP2_STATE : VTKbExtModeStop2(c);
                        break;
                case VTGET1BYTE_STATE : VTGet1Byte(c);
                        break;
                case VTGET2BYTE_STATE : VTGet2Byte(pDC,c);
                        break;
                case VTG0_STATE : VTG0((char)c);
                        break;
                case VTG1_STATE : VTG1((char)c);
                        break;
                case VTG2_STATE : VTG2((char)c);
                        break;
                case VTG3_STATE : VTG3((char)c);
                        break;
                case VTSxC1T_STATE : VTSxC1T(c);
                        break;
                case VT52CRSLIN_STATE : VT52CursorLine( c );
                        break;
                case VT52CRSCOL_STATE : VT52CursorCol( c );
                        Ligne = m_Ligne;
                        Colon = m_Colon;
                        break;
                // Minitel
                case TELETELSEQ_STATE : TreatTeletelSeq( c );
                        break;
                case VTACCENT1_STATE : FlushDisplay(pDC,Colon,Ligne) ;
                        VTAccent1(pDC,c) ;
                        Colon = m_Colon ;
                        Ligne = m_Ligne ;
                        break;
                case VTACCENT2_STATE : FlushDisplay(pDC,Colon,Ligne) ;
                        VTAccent2(pDC,c) ;
                        Colon = m_Colon ;
                        Ligne = m_Ligne ;
                        break;
                case DIESE_STATE : VTDieze(c); break;
                        case GETDCSPARM_STATE : // rechercher si c'est un DCS en cours
                             GetDCSParm( c ) ;
                             break ;
                        case VTUDKNO_STATE : // rechercher no de touche à programmer
                             VTUDKNo( c ) ;
                             break ;
                        case VTUDKKEY_STATE : // rechercher no de dernier car à programmé
                             VTUDKKey( c ) ;
                             break ;
                        // Gemini
                        case VTHANDLE35x_STATE : Handle35x(c); break;
                        case VTGOT31_STATE : VTGot31(c); break;
                        case VTGETIAN1_STATE : VTGetIAN1(pDC,c); break;
                        case VTGETIAN2_STATE : VTGetIAN2(pDC,c); break;
                        case VTGETIAN3_STATE : VTGetIAN3(pDC,c); break;
                        case VTGETIAN4D_STATE : VTGetIAN4D(pDC,c); break;
                        case VTGETTAR1_STATE : VTGetTAR1(pDC,c); break;
                        case VTGETTAR2_STATE : VTGetTAR2(pDC,c); break;
                        case VTGETTAR3_STATE : VTGetTAR3(pDC,c); break;
                        case VTGETTAR4_STATE : VTGetTAR4(pDC,c); break;
                        case VTROLL2_STATE : VTRoll2(pDC,c); break;
                        case VTGETDCNXACK1_STATE : GetDcnxAck1(pDC,c); break;
                        case VTGETDCNXACK2_STATE : GetDcnxAck2(pDC,c); break;
                        case VTGETPADX3_STATE : GetPadX3(pDC,c); break;
                }

                // After a mode switch, the wLen - i - 1 bytes after this one are copied and given
                // to the parent terminal's SwitchTo40. The loop stops, and the return value i
                // tells the caller where this terminal stopped.
                if( ! m_bSwitchTo40 ) continue ;
                byte[] pRemain = new byte[wLen-i] ;
                System.arraycopy(lpBuf, i+1, pRemain, 0, wLen-i-1);
                ((Javelin)m_Parent).m_Term.SwitchTo40( pRemain, wLen-i-1 ) ;
                break;
            }

		// Draws whatever run is still pending.
		FlushDisplay(pDC,Colon,Ligne) ;

		// The caret and the status bar follow the final cursor position.
		if( m_bExistCaret ) {
			m_Caret.setPos(m_Colon*m_ChrWidth,m_Ligne*m_ChrHeight);
			((Javelin)m_Parent).m_Status.WriteStatus((m_Ligne), (m_Colon));
			if( m_fCaret ) {
				m_Caret.show();
				m_bCaretHidden = false;
			}
		}
		if( pDC.m_hDC != null )	pDC.m_hDC.dispose() ;
		// Refreshes the TELETEL carrier letter after every buffer.
		VTLineState();
		return i;
	}
  
  /**
   * Counts the bytes before the first zero, so the array must contain one, as the reply buffers
   * built here do. For ESC, ':', 'w', a status byte and 0, it returns 4.
   */
  public int lstrlen(char[] Str) {
    if (Str.length == 0) return 0; 
    int i = 0;
    while (Str[i] != '\000')
      i++; 
    return i;
  }


  
  public int lstrlen(byte[] Str) {
    if (Str.length == 0) return 0; 
    int i = 0;
    while (Str[i] != '\000')
      i++; 
    return i;
  }




  
  /**
   * Keeps m_Colon in physical cells when the cursor's row changes between single and double width,
   * using m_fWasDouble as the previous row's type. Entering a double row doubles the column,
   * capped at m_WndWidth - 2. Leaving one halves the column only if fTouchColon is true. With
   * fTouchColon false on a double row, as after CSI H, the column is doubled too: CSI 1;10H gives
   * column 9, then 18.
   */
  void VerifyWidth(boolean fTouchColon) {
    if (!this.m_fWasDouble) {
      if ((this.m_ScrMap[this.m_Ligne][0].Att & AT_LARGE) != 0) {
        this.m_Colon = (short)(this.m_Colon * 2);
        if (this.m_Colon > (short)(this.m_WndWidth - 1)) this.m_Colon = (short)(this.m_WndWidth - 2); 
        this.m_fWasDouble = true;
      } else {
        this.m_fWasDouble = false;
      } 
    } else if ((this.m_ScrMap[this.m_Ligne][0].Att & AT_LARGE) == 0) {
      if (fTouchColon) this.m_Colon = (short)(this.m_Colon / 2); 
      this.m_fWasDouble = false;
    } else {
      this.m_fWasDouble = true;
      if (!fTouchColon) {
        this.m_Colon = (short)(this.m_Colon * 2);
        if (this.m_Colon > (short)(this.m_WndWidth - 1)) this.m_Colon = (short)(this.m_WndWidth - 2); 
      } 
    } 
  }



  
  /**
   * Scrolls rows from top to m_BotMarg down by NbLine and blanks the rows opened at the top with
   * m_RefPap paper and the current ink. It then moves the pixels with copyArea and fills the gap.
   */
  void RollDown(CDC dc, short NbLine) {
    if (NbLine <= 0) return; 
    short top = this.m_TopMarg;
    // A region that starts above the home row is moved down by m_HomeLine, so the TELETEL status
    // row is never scrolled.
    if (this.m_TopMarg < this.m_HomeLine) top = (short)(top + this.m_HomeLine); 
    int i;
    // Copies from the bottom upward, so each source row is read before it is overwritten.
    for (i = 0; i < this.m_BotMarg + 1 - NbLine - top; i++) {
      
      for (int j = 0; j < this.m_WndWidth; j++) {
        this.m_ScrMap[this.m_BotMarg - i][j].Car = this.m_ScrMap[this.m_BotMarg - i - NbLine][j].Car;
        this.m_ScrMap[this.m_BotMarg - i][j].Att = this.m_ScrMap[this.m_BotMarg - i - NbLine][j].Att;
      } 
    } 
    for (i = 0; i < NbLine; i++) {
      
      for (int j = 0; j < this.m_WndWidth; j++) {
        this.m_ScrMap[top + i][j].Car = ' ';
        this.m_ScrMap[top + i][j].Att = (char)(this.m_RefPap << 4 | this.m_Ink);
      } 
    } 
    dc.copyArea(0, this.m_ChrHeight * top, this.m_ScreenWidth, this.m_ChrHeight * (this.m_BotMarg + 1 - NbLine - top), 0, this.m_ChrHeight * NbLine);
    dc.setColor(new Color(dc.GetBkColor()));
    dc.fillRect(0, this.m_ChrHeight * top, this.m_ScreenWidth, this.m_ChrHeight * NbLine);
    VerifyWidth(true);
    // Scrolling shows the caret again if text cursor mode allows it.
    this.m_fCaret = this.m_fTECM;
  }

  
  /**
   * Scrolls the region up and returns the number of rows actually moved.
   */
  short RollUp(CDC dc, short NbLine) {
    short top = this.m_TopMarg;
    if (this.m_TopMarg < this.m_HomeLine) top = (short)(top + this.m_HomeLine); 
    // NbLine is clamped to the region height. Example: top 0, home 1, bottom 24, NbLine 1: top
    // becomes 1, rows 2 to 24 move to rows 1 to 23, and row 24 is blanked.
    if (NbLine > (short)(this.m_BotMarg - top + 1)) NbLine = (short)(this.m_BotMarg - top + 1); 
    if (NbLine <= 0) return 0; 
    int i;
    // Copies from the top downward, which is the safe order when rows move up.
    for (i = 0; i < this.m_BotMarg - top - NbLine + 1; i++) {
      
      for (int j = 0; j < this.m_WndWidth; j++) {
        this.m_ScrMap[top + i][j].Car = this.m_ScrMap[top + NbLine + i][j].Car;
        this.m_ScrMap[top + i][j].Att = this.m_ScrMap[top + NbLine + i][j].Att;
      } 
    } 
    for (i = this.m_BotMarg - NbLine + 1; i < this.m_BotMarg + 1; i++) {
      
      for (int j = 0; j < this.m_WndWidth; j++) {
        this.m_ScrMap[i][j].Car = ' ';
        this.m_ScrMap[i][j].Att = (char)(this.m_RefPap << 4 | this.m_Ink);
      } 
    } 
    dc.copyArea(0, this.m_ChrHeight * (top + NbLine), this.m_ScreenWidth, this.m_ChrHeight * (this.m_BotMarg - top - NbLine + 1), 0, -this.m_ChrHeight * NbLine);
    dc.setColor(new Color(dc.GetBkColor()));
    dc.fillRect(0, this.m_ChrHeight * (this.m_BotMarg + 1 - NbLine), this.m_ScreenWidth, this.m_ChrHeight * NbLine);
    VerifyWidth(true);
    this.m_fCaret = this.m_fTECM;
    return NbLine;
  }



  
  /**
   * Above the scrolling region the cursor moves up until it reaches m_HomeLine. There the whole
   * screen scrolls down one row, with the margins widened to the full screen for that call and
   * then restored.
   */
  void RevLineFeed(CDC dc) {
    if (this.m_Ligne < this.m_TopMarg) {
      if (this.m_Ligne > this.m_HomeLine) {
        this.m_Ligne--;
      } else {
        
        short SvTopMarg = this.m_TopMarg;
        short SvBotMarg = this.m_BotMarg;
        this.m_TopMarg = 0;
        this.m_BotMarg = (short)(this.m_WndHeight - 1);
        RollDown(dc, (short)1);
        this.m_TopMarg = SvTopMarg;
        this.m_BotMarg = SvBotMarg;
      }
    
    } else if (this.m_Ligne == 0 || this.m_Ligne <= this.m_TopMarg || this.m_Ligne <= this.m_HomeLine) {
      // At or above the top margin or the home row, the region scrolls down; otherwise the cursor
      // moves up one row.
      RollDown(dc, (short)1);
    } else {
      this.m_Ligne--;
    } 
    VerifyWidth(true);
  }

  
  /**
   * Moves the cursor down one row, scrolling where needed, and then lets VerifyWidth fix the
   * column for the new row's width.
   */
  void LineFeed(CDC dc) {
    // New-line mode makes a line feed also return to column 0.
    if (this.m_fLNM) this.m_Colon = 0; 
    // Below the region the cursor moves down until the last row, where the whole screen scrolls up
    // with the margins widened for that call and then restored.
    if (this.m_Ligne > this.m_BotMarg) {
      if (this.m_Ligne < this.m_WndHeight - 1) {
        this.m_Ligne++;
      } else {
        
        short SvTopMarg = this.m_TopMarg;
        short SvBotMarg = this.m_BotMarg;
        this.m_TopMarg = 0;
        this.m_BotMarg = (short)(this.m_WndHeight - 1);
        RollUp(dc, (short)1);
        this.m_TopMarg = SvTopMarg;
        this.m_BotMarg = SvBotMarg;
      }
    
    } else if (this.m_Ligne < this.m_BotMarg) {
      this.m_Ligne++;
    } else if ((this.m_StatusFct & 0x2) != 0) {
      // On the bottom margin the region scrolls only in scroll mode (STAT_RL bit of m_StatusFct).
      // In page mode the cursor goes back to the home row, which is the TELETEL default.
      RollUp(dc, (short)1);
    } else {
      this.m_Ligne = this.m_HomeLine;
    } 
    VerifyWidth(true);
  }

  
  /**
   * Spreads the first half of the row over the whole row, each character into two cells. It runs
   * from the right so a source cell is read before it is overwritten: with 80 columns, cell 39
   * goes to 78 and 79 first and cell 0 goes last. Rows that are already double are left alone.
   */
  void MakeDoubleWidth(int Li) {
    if ((this.m_ScrMap[Li][0].Att & AT_LARGE) == 0) {
      
      for (int i = this.m_WndWidth / 2 - 1; i >= 0; i--) {
        this.m_ScrMap[Li][2 * i].Car = this.m_ScrMap[Li][i].Car;
        this.m_ScrMap[Li][2 * i + 1].Car = this.m_ScrMap[Li][i].Car;
      } 
    } 
  }

  
  /**
   * Reverses MakeDoubleWidth: every other cell is packed into the left half, and the right half is
   * blanked with the current ink and paper. Single-width rows are left alone.
   */
  void MakeSimpleWidth(int Li) {
    if ((this.m_ScrMap[Li][0].Att & AT_LARGE) != 0) {
      
      int i;
      for (i = 0; i < this.m_WndWidth; i += 2)
        this.m_ScrMap[Li][i / 2].Car = this.m_ScrMap[Li][i].Car; 
      for (i = this.m_WndWidth / 2; i < this.m_WndWidth; i++) {
        this.m_ScrMap[Li][i].Car = ' ';
        this.m_ScrMap[Li][i].Att = (char)(this.m_CurPap << 4 | this.m_CurInk);
      } 
    } 
  }

  
  void Cr() {
    this.m_Colon = 0;
  }
  
  /**
   * Moves left one cell, or two on a double-width row. A column past the edge is first pulled back
   * to the last cell, and column 0 stays where it is.
   */
  void BackSpace() {
    boolean fDouble = ((this.m_ScrMap[this.m_Ligne][0].Att & AT_LARGE) != 0);
    if (this.m_Colon > (short)(this.m_WndWidth - 1)) {
      this.m_Colon = (short)(this.m_WndWidth - 1 - (fDouble ? 1 : 0));
    } else if (this.m_Colon > 0) {
      this.m_Colon = (short)(this.m_Colon - (1 + (fDouble ? 1 : 0)));
    } 
  }

  
  void Tab() {
    boolean fDouble = ((this.m_ScrMap[this.m_Ligne][0].Att & AT_LARGE) != 0);
    if (!this.m_fVT52) {
      int i = (this.m_Colon >> (fDouble ? 1 : 0)) + 1;
      int j;
      for (j = i; i < this.m_WndWidth; i++) {
        if (this.m_TabStop[i] == 'T') {
          j = i;
          break;
        } 
      } 
      if (fDouble) {
        this.m_Colon = (short)(i * 2);
      } else {
        this.m_Colon = (short)i;
      }
    
    } else if (this.m_TabSize != 0) {
      this.m_Colon = (short)((this.m_Colon / this.m_TabSize + 1) * this.m_TabSize);
    } 
    if (this.m_Colon >= (short)(this.m_WndWidth - 1 - (fDouble ? 1 : 0))) {
      this.m_Colon = (short)(this.m_WndWidth - 1 - (fDouble ? 1 : 0));
    }
  }
  
  void AnsiCls(CDC dc, short code) {
    switch (code) {
      
      case 0:
        EraseEofLine(dc);
        EraseEofScr(dc);
        return;
      
      case 1:
        EraseTopScr(dc);
        EraseToCurs(dc);
        return;
      
      case 2:
        EraseAllScr(dc);
        return;
    } 
  }


  
  void VTDieze(byte c) {
    int i;

    switch ((char)c) {
      
      case '3':
        MakeDoubleWidth(this.m_Ligne);
        for (i = 0; i < this.m_WndWidth; i++) {
          this.m_ScrMap[this.m_Ligne][i].Att = (char)(this.m_ScrMap[this.m_Ligne][i].Att & 0xDCFF);
          this.m_ScrMap[this.m_Ligne][i].Att = (char)(this.m_ScrMap[this.m_Ligne][i].Att | AT_UPLARGE);
        } 
        break;
      
      case '4':
        MakeDoubleWidth(this.m_Ligne);
        for (i = 0; i < this.m_WndWidth; i++) {
          this.m_ScrMap[this.m_Ligne][i].Att = (char)(this.m_ScrMap[this.m_Ligne][i].Att & 0xDCFF);
          this.m_ScrMap[this.m_Ligne][i].Att = (char)(this.m_ScrMap[this.m_Ligne][i].Att | 0x300);
        } 
        break;
      
      case '5':
        MakeSimpleWidth(this.m_Ligne);
        for (i = 0; i < this.m_WndWidth; i++) {
          this.m_ScrMap[this.m_Ligne][i].Att = (char)(this.m_ScrMap[this.m_Ligne][i].Att & 0xDCFF);
          this.m_ScrMap[this.m_Ligne][i].Att = (char)(this.m_ScrMap[this.m_Ligne][i].Att & 0xFFFFFCFF);
        } 
        break;
      
      case '6':
        MakeDoubleWidth(this.m_Ligne);
        for (i = 0; i < this.m_WndWidth; i++) {
          this.m_ScrMap[this.m_Ligne][i].Att = (char)(this.m_ScrMap[this.m_Ligne][i].Att & 0xDCFF);
          this.m_ScrMap[this.m_Ligne][i].Att = (char)(this.m_ScrMap[this.m_Ligne][i].Att | AT_LARGE);
        } 
        break;
      
      case '8':
        for (i = 0; i < this.m_WndHeight; i++) {
          for (int j = 0; j < this.m_WndWidth; j++)
            this.m_ScrMap[i][j].Car = 'E'; 
        } 
        repaint();
        this.m_State = NORM_STATE;
        VerifyWidth(true);
        return;
    } 
    if (this.m_Ligne >= 0 || this.m_Ligne < this.m_WndHeight - 1)
    {
      
      repaint(0, this.m_Ligne * this.m_ChrHeight, this.m_ChrWidth * this.m_WndWidth, this.m_ChrHeight); } 
    this.m_State = NORM_STATE;
    VerifyWidth(true);
  }


  
  void VT52CursorCol(byte c) {
    this.m_TempCol = (short)(c - 32);
    if (this.m_TempCol < 0 || this.m_TempCol > (short)(this.m_WndWidth - 1)) this.m_TempCol = this.m_Colon; 
    this.m_Ligne = this.m_TempLine;
    this.m_Colon = this.m_TempCol;
    this.m_State = NORM_STATE;
  }

  
  void VT52CursorLine(byte c) {
    // The row and column bytes are offset by 32. An out-of-range row keeps the
    // current row, and VT52CRSCOL_STATE routes the next byte to VT52CursorCol.
    this.m_TempLine = (short)(c - 31 - 1);
    if (this.m_TempLine < 0 || this.m_TempLine > (short)(this.m_WndHeight - 1)) this.m_TempLine = this.m_Ligne; 
    this.m_State = VT52CRSCOL_STATE;
  }


  
  void VT52Escape(CDC dc, byte c) {
    switch ((char)c) {
      
      case '\033':
        this.m_State = ESC_STATE;
        return;
      
      case 'A':
        CursorUp((short)1);
        break;
      
      case 'B':
        CursorDown((short)1);
        break;
      
      case 'C':
        CursorRight((short)1);
        break;
      
      case 'D':
        CursorLeft((short)1);
        break;
      
      case 'H':
        this.m_Ligne = this.m_HomeLine;
        this.m_Colon = 0;
        break;
      
      case 'I':
        RevLineFeed(dc);
        break;
      
      case 'J':
        EraseEofLine(dc);
        EraseEofScr(dc);
        break;
      
      case 'K':
        EraseEofLine(dc);
        break;
      
      case 'Y':
        this.m_State = VT52CRSLIN_STATE;
        return;
      
      case '=':
        this.m_fAppMode = true;
        break;
      
      case '>':
        this.m_fAppMode = false;
        break;
      
      case 'F':
        this.m_GnSet[0] = '0';
        this.m_GnSet[1] = '0';
        break;
      
      case 'G':
        this.m_GnSet[0] = 'B';
        this.m_GnSet[1] = 'B';
        break;
      
      case '<':
        this.m_EmulId = VT100;
        VT100Init();
        break;
      
      case 'Z': {
          byte[] buf = new byte[3];
          buf[0] = 27;
          buf[1] = 90;
          ((Javelin)this.m_Parent).Write(buf, 2);
        } 
        break;
    } 
    this.m_State = NORM_STATE;
  }


  
  boolean AnsiExec(CDC dc, byte c) {
    switch ((char)c) {
      
      case 'A':
        if (this.m_value[0] == 0) this.m_value[0] = 1; 
        CursorUp(this.m_value[0]);
        VerifyWidth(true);
        break;
      
      case 'B':
        if (this.m_value[0] == 0) this.m_value[0] = 1; 
        CursorDown(this.m_value[0]);
        VerifyWidth(true);
        break;
      
      case 'C':
        if (this.m_value[0] == 0) this.m_value[0] = 1; 
        CursorRight(this.m_value[0]);
        VerifyWidth(true);
        break;
      
      case 'D':
        if (this.m_value[0] == 0) this.m_value[0] = 1; 
        CursorLeft(this.m_value[0]);
        VerifyWidth(true);
        break;
      
      case 'H':
      case 'f':
        if (this.m_value[0] == 0) this.m_value[0] = 1; 
        if (this.m_value[1] == 0) this.m_value[1] = 1; 
        this.m_Ligne = (short)Math.min(this.m_fOrgMode ? this.m_BotMarg : (this.m_WndHeight - 1), Math.max(0, this.m_value[0] - 1 + (this.m_fOrgMode ? this.m_TopMarg : 0)));
        this.m_Colon = (short)Math.min(this.m_WndWidth - 1, Math.max(0, this.m_value[1] - 1));
        this.m_Ligne = (short)(this.m_Ligne + this.m_HomeLine);
        if (this.m_Ligne > this.m_WndHeight - 1) this.m_Ligne = (short)(this.m_WndHeight - 1); 
        VerifyWidth(false);
        break;
      
      case 'K':
        ClearLine(dc, this.m_value[0]);
        break;
      
      case 'J':
        AnsiCls(dc, this.m_value[0]);
        break;
      
      case '@':
        VT100InsertChar(dc, this.m_value[0]);
        break;
      
      case 'P':
        VT100DeleteChar(dc, this.m_value[0]);
        break;
      
      case 'X':
        VT100EraseChars(dc, this.m_value[0]);
        break;

      case 'L':
        VT100InsertLine(dc, this.m_value[0]);
        break;

      case 'M':
        VT100DeleteLine(dc, this.m_value[0]);
        break;
      
      case 's':
        this.m_SaveLine = this.m_Ligne;
        this.m_SaveColon = this.m_Colon;
        VerifyWidth(false);
        break;
      
      case 'u':
        this.m_Colon = this.m_SaveColon;
        this.m_Ligne = this.m_SaveLine;
        VerifyWidth(false);
        break;
      
      case 'g':
        VTClrTab(this.m_value[0]);
        break;
      
      case 'h':
        AnsiSetMode(dc);
        break;
      
      case 'l':
        AnsiResetMode(dc);
        break;
      
      case 'm':
        SelectAttb(dc);
        break;
      
      case 'r':
        VTSetMarg(this.m_value[0], this.m_value[1]);
        VerifyWidth(false);
        break;
      
      case 'n':
        VTDevStatus();
        break;
      
      case 'x':
        VTReqTermParm(this.m_value[0]);
        break;
      
      case 'c':
        if (this.m_value[0] == 0) VTxxID(); 
        break;
      
      case '{':
        if (this.m_EmulId == TELETEL && this.m_prefix[0] == 63) {
          SwitchTo40((byte)94);
          return true;
        } 
        break;
      
      case '!':
        switch (this.m_value[0]) {
          case 1:
            this.m_bRIPscrip = false;
            return true;
          case 2:
            this.m_bRIPscrip = true;
            return true;
        } 
        return true;
    } 

    
    return true;
  }


  
  void AnsiSetMode(CDC dc) {
    int j;

    
    for (int i = 0; i < this.m_ParmNum; i++) {
      
      switch ((char)this.m_prefix[i]) {
        
        case ' ':
          switch (this.m_value[i]) {
            case 20:
              this.m_fLNM = true;
              continue;
            case 2:
              this.m_fKeyLock = true;
              continue;
            case 4:
              this.m_fInsertOn = true;
              continue;
          } 
          VT220SetMode(i);
          continue;

        
        case '?':
          switch (this.m_value[i]) {
            case 1:
              this.m_fCkMode = true;
              continue;
            case 5:
              if (!this.m_fScnMode) {
                this.m_fScnMode = true;
                VTInvertScreen();
              } 
              continue;
            case 7:
              this.m_fWrap = true;
              continue;
            case 6:
              this.m_fOrgMode = true;
              this.m_Colon = 0;
              this.m_Ligne = this.m_TopMarg;
              continue;
            case 3:
              if (this.m_WndWidth == 132) continue; 
              this.m_WndWidth = 132;
              this.m_f132 = true;
              setSizes(this.m_ScreenWidth, this.m_ScreenHeight);
              // The run and paint buffers hold a whole row.
              this.m_szToDraw = new char[this.m_WndWidth + 1];
              this.m_szCtrlxRepeat = new char[this.m_WndWidth + 1];
              this.m_ScrMap = new Plot[this.m_WndHeight][this.m_WndWidth];
              for (j = 0; j < this.m_WndHeight; j++) {
                for (int k = 0; k < this.m_WndWidth; k++) {
                  this.m_ScrMap[j][k] = new Plot();
                }
              } 
              EraseAllScr(dc);
              continue;
            case 8:
              continue;
          } 
          VT220SetMode(i);
          continue;

        
        case '=':
          continue;
        
        case '<':
          if (this.m_EmulId == TELETEL)
            continue; 
          VT220SetMode(i);
          continue;
        
        default:
          VT220SetMode(i);
          continue;
      } 
    } 
  }
  
  void VT220SetMode(int iIndex) {
    switch ((char)this.m_prefix[iIndex]) {
      
      case '?':
        switch (this.m_value[iIndex]) {
          
          case 25:
            this.m_fTECM = true;
            this.m_fCaret = true;
            return;
          case 42:
            this.m_fNRCM = true;
            this.m_GnSet[0] = 'B';
            this.m_GnSet[1] = 'B';
            this.m_GnSet[2] = '<';
            this.m_GnSet[3] = '<';
            return;
        } 
        return;

      
      case ' ':
        switch (this.m_value[iIndex]) {
          case 12:
            this.m_fSRM = true;
            return;
        } 
        return;
    } 
  }

  
  void VT220ResetMode(int iIndex) {
    switch ((char)this.m_prefix[iIndex]) {
      
      case '?':
        switch (this.m_value[iIndex]) {
          case 25:
            this.m_fTECM = false;
            this.m_fCaret = false;
            return;
          case 42:
            this.m_fNRCM = false;
            return;
        } 
        return;

      
      case ' ':
        switch (this.m_value[iIndex]) {
          case 12:
            this.m_fSRM = false;
            return;
        } 
        return;
    } 
  }


  
  void AnsiResetMode(CDC dc) {
    int j;

    
    for (int i = 0; i < this.m_ParmNum; i++) {
      
      switch ((char)this.m_prefix[i]) {
        
        case ' ':
          switch (this.m_value[i]) {
            case 20:
              this.m_fLNM = false;
              continue;
            case 2:
              this.m_fKeyLock = false;
              continue;
            case 4:
              this.m_fInsertOn = false;
              continue;
          } 
          if (this.m_EmulId == TELETEL)
            continue; 
          VT220ResetMode(i);
          continue;
        case '<':
          if (this.m_EmulId == TELETEL)
            continue; 
          if (this.m_EmulId != TELETEL)
            VT220ResetMode(i); 
          continue;
        
        case '=':
          continue;
        
        case '?':
          switch (this.m_value[i]) {
            
            case 1:
              this.m_fCkMode = false;
              continue;
            case 5:
              if (this.m_fScnMode) {
                this.m_fScnMode = false;
                VTInvertScreen();
              } 
              continue;
            case 7:
              this.m_fWrap = false;
              continue;
            
            case 2:
              this.m_EmulId = VT52;
              VT52Init();
              continue;
            case 6:
              this.m_fOrgMode = false;
              this.m_Colon = 0;
              this.m_Ligne = this.m_HomeLine;
              continue;
            case 3:
              if (this.m_WndWidth == 80) continue; 
              this.m_WndWidth = 80;
              this.m_f132 = false;
              setSizes(this.m_ScreenWidth, this.m_ScreenHeight);
              this.m_ScrMap = new Plot[this.m_WndHeight][this.m_WndWidth];
              for (j = 0; j < this.m_WndHeight; j++) {
                for (int k = 0; k < this.m_WndWidth; k++) {
                  this.m_ScrMap[j][k] = new Plot();
                }
              } 
              EraseAllScr(dc);
              continue;
            case 8:
              continue;
          } 
          if (this.m_EmulId == TELETEL)
            continue; 
          VT220ResetMode(i);
          continue;
        
        default:
          if (this.m_EmulId != TELETEL)
            VT220ResetMode(i); 
          continue;
      } 
    } 
  }

  
  void VTFullScreen(CDC dc, byte c) {
    switch (c) {
      
      // This byte marks output as not displayed and returns to state 0. Every other byte only
      // selects the next parser state, with VTGET1BYTE_STATE for unlisted bytes.
      case 37:
        this.m_nDontDisplay = 1;
        this.m_State = NORM_STATE;
        break;
      
      case 52:
        this.m_State = VTGETPADX3_STATE;
        break;
      
      case 33:
        this.m_State = VTGETTAR1_STATE;
        break;
      
      case 34:
        this.m_State = VTGETDCNXACK1_STATE;
        break;
      
      case 32:
        this.m_State = VTGETIAN1_STATE;
        break;
      
      default:
        this.m_State = VTGET1BYTE_STATE;
        break;
    } 
  }

boolean AnsiEscape(CDC dc, byte c )
 {
	 switch (c)
	 {
		case 0x1b : m_State = ESC_STATE ; return true ;
		case '#' : if (m_EmulId==VT100 || m_EmulId==VT220) m_State = DIESE_STATE ; return true ;
		case '%' : if (m_EmulId == TELETEL) m_wDontDisplay = 1 ;
					break ;
		case '(' : m_State = VTG0_STATE ; return true ;	// Select charset G0
		case ')' : m_State = VTG1_STATE ; return true ;	// Select charset G1
		case '*' : m_State = VTG2_STATE ; return true ;	// Select charset G2
		case '+' : m_State = VTG3_STATE ; return true ;	// Select charset G3

		case '5' : m_bGoVdtxtMode = true ; m_State = VTHANDLE35_STATE ; return true ;

		case '7' : m_SaveLine = m_Ligne;// Pos curseur sauvee
					m_SaveColon = m_Colon;	// Pos curseur sauvee
					m_SaveAttb = m_CurAttb;
					VerifyWidth(false);
					break;
		case '8' : m_Ligne = m_SaveLine;// Pos curseur sauvee
                   m_Colon = m_SaveColon;	// Pos curseur sauvee
                   m_CurAttb = m_SaveAttb;
                   m_Ink = (char)(m_CurAttb & AT_INK);
                   m_Paper = (char)((m_CurAttb >> 4) & 7);
                   GetColors(dc, m_Ink, m_Paper, m_CurAttb);
                   VerifyWidth(false);
                   break;
		case '9' : if (m_EmulId == TELETEL)
					{
						m_bGoVdtxtMode = true ; m_State = TELETELSEQ_STATE ;
						return true ;	
					}
					break;
		case ':' : if (m_EmulId == TELETEL)
					{
						m_bGoVdtxtMode = true ; m_State = VTGOT3A_STATE ;
						return true ;	
					}
					break;
		case ';' : if (m_EmulId == TELETEL)
					{
						m_bGoVdtxtMode = true ; m_State = VTGET3BYTE_STATE ;
						return true ;	
					}
					break;
		case 'E' : Cr();			//  NEL Next Line

		case 'D' : LineFeed(dc);	break;	//  IND Index

		case 'H' : VTSetTabStop(); break;

		case 'M' : if (m_EmulId != TELETEL) RevLineFeed(dc);	//  RI Reverse linefeed
					break;

		case '[' : for (int i = 0 ; i < 16 ; i++)
					{
						m_prefix[i] = 0x20 ;
						m_value[i] = 0 ;
					}
               m_ParmNum = m_CharNo = 0 ;
			   m_State = PARM_STATE ;
			   return true;
		case 'c':
				if (m_EmulId == VT220 || m_EmulId == VT52)
				  m_EmulId = VT100;
				VT100Init();
				AnsiCls(dc, (short)2);
				break;
		case 'n' : VTLS2(); break;
		case 'o' : VTLS3(); break;
		case '|' : VTLS3R(); break;
		case '}' : VTLS2R(); break;
		default :
			if (m_EmulId == TELETEL && (c & 0x70) == ' ')
			{
				VTFullScreen(dc, c);
				return true;
			}
			if (VT220Escape(c)) return true;
            break;
	 }
	m_State = NORM_STATE;
   return(true);
 }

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
	case '7' :
	case '=' :
	case '>' :
	case 'Z' :
	case '%' : return true;
	default: return false; 
	}
}

 void VTG0(char c)
 {
	m_State = NORM_STATE;
	if( isCharSetMask(c) )
		m_GnSet[0] = c;
	if (m_GLShift == 0)
		SetCountry(GetNRCCode(m_GnSet[m_GLShift]));
 }

 void VTG1(char c)
 {
	m_State = NORM_STATE;
	if( isCharSetMask(c) )
		m_GnSet[1] = c;
	if (m_GLShift == 1)
		SetCountry(GetNRCCode(m_GnSet[m_GLShift]));
 }

 void VTG2(char c)
 {
	m_State = NORM_STATE;
	if( isCharSetMask(c) )
		m_GnSet[2] = c ;
	if (m_GLShift == 2)
		SetCountry(GetNRCCode(m_GnSet[m_GLShift]));
 }

 void VTG3(char c)
 {
	m_State = NORM_STATE;
	if( isCharSetMask(c) )
		m_GnSet[3] = c;
	if (m_GLShift == 3)
		SetCountry(GetNRCCode(m_GnSet[m_GLShift]));
 }

void VTLS2()
{
	if (m_EmulId != TELETEL)
	{
	  m_GLShift = 2;
	  SetCountry(GetNRCCode(m_GnSet[m_GLShift]));
	}
	return;
}

void VTLS3()
{
 if (m_EmulId != TELETEL)
 {
 m_GLShift = 3;
 SetCountry(GetNRCCode(m_GnSet[m_GLShift]));
 }
}

void VTLS1R()
{
 if (m_EmulId != TELETEL)
 m_GRShift = 1;
}

void VTLS2R()
{
 if (m_EmulId != TELETEL)
 m_GRShift = 2;
 return;
}

void VTLS3R()
{
 if (m_EmulId != TELETEL)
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
	// As in VTSetTabStop, a double-width line halves the column.
	boolean fDouble = (m_ScrMap[m_Ligne][0].Att & AT_LARGE) != 0;
 	switch(code)
	{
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
	m_State = NORM_STATE ;
	return;
}

boolean VT220Escape(byte c)
{
	switch(c)
	{
	case ' ' : m_State = VTSxC1T_STATE ; return true ;

	case '*' : m_State = VTG2_STATE ; return true ;		// Select charset G2
	case '+' : m_State = VTG3_STATE ; return true ;		// Select charset G3

	case 'N' : m_nSS2 = m_GLShift ;		// Single Shift Select
				VTLS2();
				break ;
	case 'O' : m_nSS3 = m_GLShift ;		// Single Shift Select
				VTLS3();
				break ;
	case 'P' : m_ParmNum = m_CharNo = 0 ;
			   m_prefix[0] = 0x20;
			   m_value[0] = 0;
			   m_State = GETDCSPARM_STATE ; return(true);

	case 'n' : VTLS2(); break ;
	case 'o' : VTLS3(); break ;
	case '|' : VTLS3R(); break ;
	case '}' : VTLS2R(); break ;
	case '~' : VTLS1R(); break ;
	case '\\': break;
	default : return false;
	}
	m_State = NORM_STATE ;
	return true;	
}

void VTSetMarg(short Top, short Bottom)
{
	if (Top != 0)
		Top--;
   	if (Bottom != 0)
		Bottom-- ;
	else
		Bottom = (short)(m_WndHeight-1);
	if ((Bottom - Top) < 1)
   		return ;
	if (Bottom > (m_WndHeight-1))
		Bottom = (short)(m_WndHeight-1) ;
	if (Top < 0)
		Top = 0 ;
	m_StTopMarg = Top;	// Top Margin
	m_StBotMarg = Bottom;
	m_TopMarg = Top;	// Top Margin
	m_BotMarg = Bottom;
	m_Ligne = m_HomeLine;
	m_Colon = 0 ;

}

// Etabli un taquet a la position courante
void VTSetTabStop()
{
	boolean fDouble = (m_ScrMap[m_Ligne][0].Att & AT_LARGE) != 0;
	m_TabStop[m_Colon>>(fDouble ? 1 : 0)] = 'T';
}

void VT220Cntrl(CDC dc, char c, short Ligne, short Colon, short Count)
{
	switch(c)
	{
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
				VT220Escape((byte)'N');
				break;	// <SS2> Single Shift 2
	case 0x8F :	FlushDisplay(dc, Colon, Ligne);
				VT220Escape((byte)'O');
				break;	// <SS3> Single Shift 3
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
       m_ChrWidth * Code, m_ChrHeight);
   return ;
 }

// Insere des caracteres blancs a la position du curseur
void VT100InsertChar(CDC dc, short Code)
{
    if (Code == 0)
    Code++ ;
   char Attrb = m_ScrMap[m_Ligne][m_Colon].Att ;
   boolean bDouble = (Attrb & AT_LARGE) != 0;
   if (bDouble) Code *= 2;
    if (Code > (m_WndWidth-m_Colon))
       Code = (short)(m_WndWidth-m_Colon);
    int i ;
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
   boolean bDouble = (Attrb & AT_LARGE) != 0;
   if (bDouble) Code *= 2;
    if (Code > (m_WndWidth-m_Colon))
       Code = (short)(m_WndWidth-m_Colon);
    int i ;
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
    if (NbLine == 0) NbLine++;
    if (NbLine > (m_WndHeight-m_Ligne)) NbLine = (short)(m_WndHeight-m_Ligne);
    short SvTopMarg = m_TopMarg;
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
      // In origin mode the row is reported relative to the top margin, and the status row
      // (m_HomeLine) that CSI H adds is taken off. The column is capped at the window width. Only
      // two digits are written, so values above 99 would be wrong. For example, line 4 and column 9
      // with no origin mode and no status row give CSI 5;10R.
      case 6 : 	int pv = (m_Ligne+1)-m_HomeLine-((m_fOrgMode) ? m_TopMarg : (short)0);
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
    case VT100 : len = 0 ;
             buf[len++] = (byte)0x9b ;
             buf[len++] = (byte)'?';
             buf[len++] = (byte)'6' ;
             buf[len++] = (byte)'c' ;
             VTReport(buf, len);
             break ;
    case VT220 : len = 0 ; 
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
		m_State = VTUDKKEY_STATE;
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

	void VTUDKKey(byte c)
	{
		switch (c)
		{
		case 0x1b:
			m_State = VTST_STATE;
			break;
		case ';':
			m_prefix[0] = ' ';
			m_value[0] = 0;
			m_ParmNum = 0;
			m_CharNo = 0;
			m_State = VTUDKNO_STATE;
			break;
		case (byte)0x9c: // ST
			m_State = NORM_STATE;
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
			m_State = VTUDKNO_STATE;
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
				m_State = NORM_STATE;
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
		boolean fDouble = (m_ScrMap[m_Ligne][0].Att & AT_LARGE) != 0;
		if (m_Colon > (short)(m_WndWidth - 1))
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
		boolean fDouble = (m_ScrMap[m_Ligne][0].Att & AT_LARGE) != 0;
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
		boolean fDouble = (m_ScrMap[m_Ligne][0].Att & AT_LARGE) != 0;
		if (m_Colon > (short)(m_WndWidth - 1))
			m_Colon -= (short)(fDouble ? 2 : 1);
		m_Colon -= nb + (fDouble ? nb : 0);
		if (m_Colon < 0)
			m_Colon = 0;
	}

	void CursorRight(short nb)
	{
		boolean fDouble = (m_ScrMap[m_Ligne][0].Att & AT_LARGE) != 0;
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
					if ((m_ScrMap[i][j].Att & AT_PTECTED) == 0)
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
			if ((m_prefix[0] == ' ') || ((m_ScrMap[m_Ligne][i].Att & AT_PTECTED) == 0))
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
				if ((m_prefix[0] != '?') || ((m_ScrMap[i][j].Att & AT_PTECTED) == 0))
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
				if ((m_prefix[0] != '?') || ((m_ScrMap[i][j].Att & AT_PTECTED) == 0))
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
			if ((m_prefix[0] == ' ') || ((m_ScrMap[m_Ligne][i].Att & AT_PTECTED) == 0))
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
				m_CurAttb |= AT_BOLD;
				if (((m_CurAttb & AT_INVERT) != 0) && (m_EmulId == VT100 || m_EmulId == VT220))
				{
					char InvPap;
					char InvInk;
					if (m_nColBldInv < 8)
					{
						m_CurAttb = (char)((m_CurAttb & ~AT_INK) | m_nColBldInv);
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
				m_CurAttb &= ~AT_BOLD;
				if (SavAttb != m_CurAttb)
				{
					m_fBold = false;
					GetColors(dc, m_Ink, m_Paper, m_CurAttb);
				}
				break;
			case 4: // under on
				SavAttb = m_CurAttb;
				m_CurAttb |= AT_UNDER;
				if (SavAttb != m_CurAttb)
					GetColors(dc, m_Ink, m_Paper, m_CurAttb);
				break;
			case 24: // under off
				SavAttb = m_CurAttb;
				m_CurAttb &= ~AT_UNDER;
				if (SavAttb != m_CurAttb)
					GetColors(dc, m_Ink, m_Paper, m_CurAttb);
				break;
			case 5: // blink on
				m_CurAttb |= AT_BLINK;
				break;
			case 6: // Fast blink on
			case 25: // Blink off
				break;
			case 7: // inverse on
				SavAttb = m_CurAttb;
				m_CurAttb |= AT_INVERT;
				if (((m_CurAttb & AT_BOLD) != 0) && (m_EmulId == VT100 || m_EmulId == VT220))
				{
					char InvInk;
					char InvPap;
					if (m_nColBldInv < 8)
					{
						m_CurAttb = (char)((m_CurAttb & ~AT_INK) | m_nColBldInv);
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
				m_CurAttb &= ~AT_INVERT;
				if (SavAttb != m_CurAttb)
					GetColors(dc, m_Ink, m_Paper, m_CurAttb);
				break;
			case 8: // invisible on
				SavAttb = m_CurAttb;
				m_Ink = m_Paper;
				m_CurAttb = (char)((m_CurAttb & ~AT_INK) | m_Ink);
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

	short	FindConfKey(int key, boolean bCntrl, boolean bShft)
	{
		short kIndex;

		switch(key)
		{
			case KeyEvent.VK_PAGE_UP:
				kIndex = DISPKEYS;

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

			case KeyEvent.VK_INSERT:
				return(EDITKEYS);
			case KeyEvent.VK_DELETE:
				return(5);
			case KeyEvent.VK_BACK_SPACE:
				kIndex = BACKKEY;
				// Shift moves Backspace and Tab up 16 slots too, to 22 and 23.
				if (bShft)
					kIndex += 16;
				break;
			case KeyEvent.VK_TAB:
				kIndex = TABKEY;
				if (bShft)
					kIndex += 16;
				break;

			case '*':
				return(OPERKEY);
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
			case KeyEvent.VK_ENTER:
			case '\r':
				kIndex = ENTERKEY;
				if (bShft)
					kIndex += 6;
				break;

			case KeyEvent.VK_F1:		// Shift is only taken into account for F1 and F2
			case KeyEvent.VK_F2:
				kIndex = (short)(FXKEYS+(key-KeyEvent.VK_F1));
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
				kIndex = (short)(FXKEYS+(key-KeyEvent.VK_F1));
				if (bCntrl)
					kIndex+=16;
				break;

			case KeyEvent.VK_UP:		// VT-100 specific keys
				kIndex = ARROWKEYS;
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
	void	 HandleClientProperties(String str)
	{
		int index;
		if(m_Props == null)	m_Props = new Properties();
		if( (index = str.indexOf("=")) != -1)
		{
			String Param = str.substring(0, index);
			String Value = str.substring(index+1);
			m_Props.put(Param, Value);
		}
	}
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

	boolean ConfigurableKbd( int key,  boolean bCntrl,  boolean bShft)
	{
		int i;
		// determine which one of the configurable keys were pressed
		if( (i=FindConfKey(key, bCntrl, bShft)) != -1 &&
		m_ConfKeys[i].len != 0 &&
		(new String(m_ConfKeys[i].keyStr)).compareTo("null") != 0)
		{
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
						((Javelin)m_Parent).m_CaptFile.CaptureFrame();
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

	void LoadKbdFromRC(short code, Properties p)
	{
		m_ConfKeys = new ConfKeys[MAXKEYS];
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
	boolean	VTKeyPad(int key,  boolean bCntrl,  boolean bShft)
	{
		byte buf[] = new byte[5];
		int len = 0;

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
	public boolean ispunct(char c)
	{
		if(c == '\t' || c == ' ')
			return(false);
		return(!isalnum(c));
	}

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
	byte [] WrkStr = new byte[m_WndWidth + 1];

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
	{
	    pDC.dispose();
	    return;		// No Action
	}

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
	    ; Col -= ((attrb & AT_LARGE) != 0 ? 2 : 1));	// Double up if large
	    Col += ((attrb & AT_LARGE) != 0 ? 2 : 1);			// Fix for end
	}

	// Update y and x accordingly
	rect.x = Col * m_ChrWidth;
	rect.y = Lin * m_ChrHeight;

	if (!bClick)
	    // Copy word from char to WrkStr until underline attribute change
	    for (; Col < m_WndWidth; Col += (attrb & AT_LARGE) != 0 ? 2 : 1)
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
                rect.width = m_ChrWidth * i * ((attrb & AT_LARGE) != 0 ? 2 : 1);
                rect.height = m_ChrHeight;

	    if ((attrb & AT_HAUT) == AT_HAUT) {
		rect.height *= 2;
		rect.y -= m_ChrHeight;
	    }

	    if (m_bGrayScale)
	    {
		pDC.setColor (new Color (m_RgbBlack[((attrb & AT_INVERT) == AT_INVERT) ? (attrb & AT_PAPER) >> 3 : attrb & AT_INK]));
		pDC.setXORMode (new Color (m_RgbBlack[((attrb & AT_INVERT) == AT_INVERT) ? attrb & AT_INK : (attrb & AT_PAPER) >> 3]));
	    }
	    else
	    {
                    pDC.setColor (new Color (m_RgbColors[((attrb & AT_INVERT) == AT_INVERT) ? (attrb & AT_PAPER) >> 3 : attrb & AT_INK]));
		pDC.setXORMode (new Color (m_RgbColors[((attrb & AT_INVERT) == AT_INVERT) ? attrb & AT_INK : (attrb & AT_PAPER) >> 3]));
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
		if(m_EmulId == TELETEL)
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

	if (m_EmulId == VT220)		// Shift single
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

	if( m_EmulId != TELETEL)
	{
	    pDC.m_hDC.dispose();
	    return;
	}

	if ( m_fCarrier)
	    c = 'C';
	else
	    c = 'X';

	if ( m_ScrMap[0][m_WndWidth-4].Car != c)
	{
	    m_ScrMap[0][m_WndWidth-4].Car = (byte) c;
	    m_ScrMap[0][m_WndWidth-4].Att = WHITE;

	    GetColors(pDC, WHITE, BLACK, ' ');
	    char[] sz = new char[1]; sz[0] = c;
	    pDC.TextOut(this,(m_WndWidth-4) * m_ChrWidth, 0, sz, 1);
	}

	if(pDC.m_hDC != null)
	    pDC.m_hDC.dispose();
    }

	/////////////////////////////////////////////////////////////////////////////
	// common method between Twinj Teletel and Vt100/Vt52
	// contains all the parsing functionality (state machine ....)

	public void Tfi1(byte ch) {
		byte[] buf = new byte[20];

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
			buf[i] = 0x00;

			((Javelin)m_Parent).Write(buf, i);
		}
	}

	public void TeletelTfi1(byte ch) {
		if (ch == 64) Tfi1(ch);
		m_State = NORM_STATE;
	}

	public void GetTeletelX(byte ch) {
		if (ch == 32) {
			m_State = VTTELETELTFI_STATE;
			return;
		}
		m_coordx = (char)ch;
		m_State = VTTELETELXY_STATE;
	}

	public void GetTeletelXY(byte coordy) {
		int x = (m_coordx & 127);
		int y = (coordy & 127);
		if (x < 63)
			x = (x & 3) * 10 + (y & 15);
		else {
			x &= 63;
			y &= 63;
		}
		if (x >= m_WndHeight || y >= m_WndWidth || y == 0) {
			m_State = NORM_STATE;
			return;
		}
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
		m_State = NORM_STATE;
	}

	//////////////////////////////////////////////////////////////////////////////
	// Common Vt100-Vt52
	//////////////////////////////////////////////////////////////////////////////

	public void VTGetSep(byte ch) {
		switch (ch) {
		case 0x1B:
			m_State = ESC_STATE;
			break;

		default:
			m_State = NORM_STATE;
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

		if (m_Modules[0][(m_SwapPriseModem == 0) ? 2 : 3] != 0) {
			count &= 63;
			if (count != 0)
				while (count > 0) {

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

		m_State = NORM_STATE;
	}

	void VTGot3a(byte ch) {
		//
		// ESC ":" <Fs>
		//
		switch (ch) {

		case '1':
			m_State = VTGOT31_STATE;
			break;

		case '2':
			m_State = VTGOT32_STATE;
			break;

		case 'd':
			m_State = VTNOACK_STATE;
			break;

		case 'e':
			m_State = VTDOACK_STATE;
			break;

		case 'i':
			m_State = VTMODESTART_STATE;
			break;

		case 'j':
			m_State = VTMODESTOP_STATE;
			break;

		default:
			m_bGoVdtxtMode = false;
			m_State = NORM_STATE;
			break;
		}
	}

	public void setTeleInfoMode() {
		TeleinfoMode = true;
		m_fPAD = 1;
	}

	public void VTGot31(byte ch) {
		// ESC 1-31
		if (ch == 0x7D) { // enters TELEINFO
			TeleinfoMode = true;
			m_fPAD = 1;
		} else {
			TeleinfoMode = false;
			m_fPAD = 0;
		}
		m_bGoVdtxtMode = false;
		m_State = NORM_STATE;
	}

	public void VTGot32(byte ch) {
		if (ch == 0x7E)
			SwitchTo40((byte)'q');
		else if (ch == 0x7D) { // exit teleinfo
			TeleinfoMode = false;
			m_fPAD = 0;
		}
		m_State = NORM_STATE;

		m_bGoVdtxtMode = false;
	}

	///////// SEQ to Configure MITEL Protocol

	public void VTModeStop(byte ch) {
		CommonModeStop(ch);
		m_bGoVdtxtMode = false;
		m_State = NORM_STATE;
	}

	public void VTModeStart(byte ch) {
		CommonModeStart(ch);
		m_bGoVdtxtMode = false;
		m_State = NORM_STATE;
	}

	public void VTNoAck(byte ch) {
		if (ch == 'R') // si c'est pour moi
			m_NoAckFlag = true;
		m_bGoVdtxtMode = false;
		m_State = NORM_STATE;
	}

	public void VTDoAck(byte ch) {
		if (ch == 'R') m_NoAckFlag = IsMinitelDevice();
		m_bGoVdtxtMode = false;
		m_State = NORM_STATE;
	}

	public void VTGet1Byte(byte ch) {
		m_bGoVdtxtMode = false;
		m_State = NORM_STATE;
	}

	public void VTGet2Byte(CDC dc, byte ch) {
		if (ResetVdtxRobot(dc, ch)) return;

		if (ch == 0x73)
			m_State = VTROLL2_STATE;
		else
			m_State = VTGET1BYTE_STATE;
	}

	public void VTGet3Byte(CDC dc, byte ch) {
		switch (ch) {
		case 0x60:
			m_State = VTGETAIGU1OFF_STATE;
			break;
		case 0x61:
			m_State = VTGETAIGU1ON_STATE;
			break;
		case 0x69:
			m_State = VTKBEXTMODESTART1_STATE;
			break;

		case 0x6A:
			m_State = VTKBEXTMODESTOP1_STATE;
			break;
		default:
			m_State = VTGET2BYTE_STATE;
		}
	}

	public void VTKbExtModeStart2(byte ch) {
		m_bGoVdtxtMode = false;
		m_State = NORM_STATE;
	}

	public void VTKbExtModeStart1(byte ch) {
		m_bGoVdtxtMode = false;
		m_State = NORM_STATE;
	}

	public void VTKbExtModeStop2(byte ch) {
		m_bGoVdtxtMode = false;
		m_State = NORM_STATE;
	}

	public void VTKbExtModeStop1(byte ch) {
		m_bGoVdtxtMode = false;
		m_State = NORM_STATE;
	}

	public void LoadBlock1(byte ch) {
		m_bGoVdtxtMode = false;
		if (ch == 0) return;
		m_szBlock1[m_BlockIndex++] = ch;
		m_szBlock1[m_BlockIndex] = 0;
		if (ch == 4 || m_BlockIndex > 15) m_State = NORM_STATE;
	}

	public void LoadBlock2(byte ch) {
		m_bGoVdtxtMode = false;
		if (ch == 0) return;
		m_szBlock2[m_BlockIndex++] = ch;
		m_szBlock2[m_BlockIndex] = 0;
		if (ch == 4 || m_BlockIndex > 15) m_State = NORM_STATE;
	}

	void VTAccent1(CDC dc, byte ch) {
		if (ch < 32) {
			m_State = NORM_STATE;
			return;
		}
		// Sauve le type d'accent, si jamais par la suite le d'accentuage s'avère impossible
		m_AccType = ch;
		if ((ch & 0x70) == 64) {
			m_State = VTACCENT2_STATE;
			return;
		}

		switch (ch) {
		case '#':
			ch = (byte)0xA3;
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
				m_State = NORM_STATE;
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
				m_State = NORM_STATE;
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
				m_State = NORM_STATE;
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
				m_State = NORM_STATE;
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
				m_State = NORM_STATE;
				break;
			}
			break;

		default:
			m_bRedo = true;
			m_State = NORM_STATE;
			break;
		}
		EmulateChar(ch);
	}

	/////////////////////////////////////////////////////////////////////////////
	public void TreatTeletelSeq(byte ch) {
		// sequence de FI2...
		switch (ch) {
		case 0x72:
			m_State = VTGET1BYTE_STATE;
			break;
		case 0x79:
			m_BlockIndex = 0;
			m_State = LOADBLOCK2_STATE;
			break;

		case 0x78:
			m_BlockIndex = 0;
			m_State = LOADBLOCK1_STATE;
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
			m_State = NORM_STATE;
			break;

		case 0x7B:
			m_bGoVdtxtMode = false;
			IdentRom();
			m_State = NORM_STATE;
			break;

		case 0x7A:
			m_bGoVdtxtMode = false;
			IdentBlock2();
			m_State = NORM_STATE;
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
		m_State = NORM_STATE;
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
			buf[3] = (byte)(m_Aigu1 | 0x58);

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
		m_State = NORM_STATE;
	}

	void VTGetAigu1OFF(CDC dc, byte ch) {
		m_Aigu1 = IsValidModule(ch, (short)1);
		if (m_Aigu1 != (byte)-1)
			m_State = VTGETAIGU2OFF_STATE;
		else
			m_State = NORM_STATE;
	}

	void VTGetAigu2ON(CDC dc, byte ch) {
		CommonGetAigu2ON(dc, ch);
		m_State = NORM_STATE;
	}

	void VTGetAigu1ON(CDC dc, byte ch) {
		m_Aigu1 = IsValidModule(ch, (short)1);
		if (m_Aigu1 != (byte)-1)
			m_State = VTGETAIGU2ON_STATE;
		else
			m_State = NORM_STATE;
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
		if (m_EmulId == TELETEL && TeleinfoMode == false)
			SendKey((byte)'G');
		else {
			byte[] buf = new byte[1];
			buf[0] = 0x08;

			((Javelin)m_Parent).Write(buf, 1);
		}
	}

	void SendEnvoiOrReturn()
	{
		if (m_EmulId == TELETEL && TeleinfoMode == false)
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
			if (m_bBSSendsDEL ^ bShift)
				SendFromKeyboard((byte)0x7f);
			else ConfigurableKbd(key, bCntrl, bShift);
			break;

		case '\t':
			ConfigurableKbd(key, bCntrl, bShift);
			break;

		case 0x0A:
		case 0x0D:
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

			m_fo.write(m_PrtBuf.toByteArray(), 0, m_PrtBuf.size());
			m_PrtBuf.reset();
			m_fo.flush();
			m_fo.close();
			m_PrintStarted = false;
		} catch (IOException e) {}
	}

    /*  Handle the printer transparency while printing
    return : true if the byte was consumed by the printer
        false otherwise
*/
    boolean CheckPrintXparency( byte bChar)
    {
        if(m_PrintStarted)
        {
            switch(m_wXparentState)
            {
            case 0:
                switch((char)bChar)
                {
                case 0x1B: // ESC
                    m_wXparentState=1;
                    break;
                default:
                    if ( ( bChar != 0x12 ) && ( bChar != 0x14 ) )
                    {
                        if ( bChar == 0x11 )
                        {
                            m_bIgnoreNextChar=true;
                        }
                        else if ( !m_bIgnoreNextChar )
                        {
                            m_PrtBuf.write( bChar);  // add a char to the buffer
                        }
                        else
                        {
                            m_bIgnoreNextChar = false;
                        }
                    }
                    break;
                }
                return true;
            case 1:
                // check the byte following ESC
                switch((char)bChar)
                {
                case '5':
                    m_wXparentState=2;
                    break;
                case '6':
                    m_wXparentState=4;
                    break;
                default:
                    // not a printer sequence, cancel ESC operation
                    m_wXparentState=0;
                }
                return true;
            case 2:
                switch((char)bChar)
                {
                case 'x':
                    m_wXparentState=3;
                    break;
                default:
                    // not a printer sequence, cancel ESC operation
                    m_wXparentState=0;
                }
                return true;
            case 3:
                switch((char)bChar)
                {
                case 'R':
                    m_wXparentState=0;
                    StopPrinter();
                    break;
                default:
                    // not a printer sequence, cancel operation
                    m_wXparentState=0;
                }
                return true;
            case 4:
                switch((char)bChar)
                {
                case 'T':
                    m_wXparentState=0;
                    if ( m_bStartedFrom35x == false )
                        StopPrinter();
                    break;
                default:
                    // not a printer sequence, cancel operation
                    m_wXparentState=0;
                }
                return true;
            default:
                m_wXparentState=0;
                break;
            }
        }
        return false;   // byte not handled
    }

    /*  Sequence for install printer
 *   'T' : Install printer
 *   'x' : wait for the next byte
*/
    void Handle35(byte bChar)
    {
        switch((char)bChar)
        {
        case 'T':
            StartPrinter();
            m_State=NORM_STATE;
            break;
        case 'x':
            m_State=VTHANDLE35x_STATE;
            break;
        default:
            m_State=NORM_STATE;
            break;
        }
    }

    /*  Sequence for install printer
*   'L' : Install Printer
*/
    void Handle35x(byte bChar)
    {
        switch((char)bChar)
        {
        case 'L':
            StartPrinter();
            m_bStartedFrom35x = true;
            m_State=NORM_STATE;
            break;
        default:
            m_State=NORM_STATE;
            break;
        }
    }

    public void DoAction(String Action)
    {
        if( Action.equalsIgnoreCase("CLIPBOARD_COPY"))
        {
            if(m_SelectObj!=null) m_SelectObj.actionPerformed(new ActionEvent(this,0,"Copier"));
        }
        else if( Action.equalsIgnoreCase("CLIPBOARD_PASTE"))
        {
            if(m_SelectObj!=null) m_SelectObj.actionPerformed(new ActionEvent(this,0,"Coller"));
        }
        else if( Action.equalsIgnoreCase("SELECTALL"))
        {
            ;
        }
        else
        {
            for(int i=0;ActionArray[i]!=null;i++)
            {
                if(ActionArray[i].m_ActionName.equalsIgnoreCase(Action))
                {
                    KeyEvent evt = new KeyEvent(this,0,0L,0,ActionArray[i].m_StdKeyCode,'\0');
                    FromKbTeletel(evt,ActionArray[i].m_StdKeyShft,ActionArray[i].m_StdKeyCtrl);
                    return;
                }
            }
            ((Javelin) m_Parent).Trace("Action "+Action+" Not handled by This emulator");
        }
    }
    public void handleKeybConf(String Action,String Key) 
    {
        try
        {
            for(int i=0;ActionArray[i]!=null;i++)
            {
                if(ActionArray[i].m_ActionName.equalsIgnoreCase(Action))
                {
                    StringTokenizer st = new StringTokenizer(Key,",");
                    String KeyName = st.nextToken();
                    ActionArray[i].m_MdfKeyShft=(Integer.valueOf(st.nextToken()).intValue()==1);
                    ActionArray[i].m_MdfKeyCtrl=(Integer.valueOf(st.nextToken()).intValue()==1);
                    ActionArray[i].m_MdfKeyAlt=(Integer.valueOf(st.nextToken()).intValue()==1);
                    try
                    {
                        Class t;
                        t = Class.forName("java.awt.event.KeyEvent");
                        try
                        {
                            ActionArray[i].m_MdfKeyCode=t.getField(KeyName).getInt(null);
                        }
                        catch(NoSuchFieldException ee)
                        {
                            ((Javelin) m_Parent).Trace("KeyName "+KeyName+" Do not exist");
                            ActionArray[i].m_MdfKeyCode=0;
                        }
                        catch(IllegalAccessException eee)
                        {
                        }
                    }
                    catch (ClassNotFoundException e)
                    {}
                    return;
                }
            }
        }
        catch(Exception e)
        {
            ((Javelin) m_Parent).Trace(e);
        }
    }
    public void setBounds(    int x,int y,int w,int h)
    {
        super.setBounds(x,y,w,h);
        setSizes(w,h);
        Javelin j = (Javelin) m_Parent;
        j.m_Term.createCompleteBackgroundImage();
    }

    public void finalize()
    {
        if((m_Parent != null) && (((Javelin) m_Parent).m_CaptFile!=null)) ((Javelin) m_Parent).m_CaptFile.CloseWindow();
        removeFocusListener(this);
        removeKeyListener(this);
        m_Parent=null;
    }
    // VT specific
    // The only diff is that the Roll mode is here, instead
    // of being in Datex code

    void VTRoll2 (CDC dc, byte bChar)
    {
        m_StatusFct &= ~2;
        m_StatusFct |= bChar & 2;
        m_State = NORM_STATE;
    }

    /* Check if the character is 00-1f if we are in a waiting character for datex V28
and if Ok we reset the state
*/

    boolean ResetVdtxRobot(CDC dc, byte bChar)
    {
        if ( bChar < 0x20 )
        {
            m_State = NORM_STATE;
            return true;
        }
        return false;
    }

    // Very very crude
    void GetPadX3(CDC dc, byte bChar)
    {
        m_State = NORM_STATE;
    }

    // Very very crude
    void GetDcnxAck2(CDC dc, byte bChar)
    {
        m_State = NORM_STATE;
    }

    // Very very crude
    void GetDcnxAck1(CDC dc, byte bChar)
    {
        if ( bChar == 0x21 )
            m_State = VTGETDCNXACK2_STATE;     // Now wait the PAD
        else if ( bChar == '0' )
            m_State = NORM_STATE;        // normal wait
        else
            m_State = VTGET1BYTE_STATE;     // abort IAP
    }

    void ShowCostsType(char iType)
    {
        ((Javelin) m_Parent).Trace("Tarif Teletel t" + (int)iType );
        ConvertCosts(iType);
    }


    void ShowTeletelType(char iType)
    {
        if (iType == 0 )
            iType = 0x10;

        ((Javelin) m_Parent).Trace("Vous êtes sur Teletel " + (int)iType);
        ConvertCosts((char)2);
    }

    void ConvertCosts(char iType)
    {
    }

    void ComputeActualCost()
    {
    }

    void VTGetIAN4D(CDC dc, byte bChar)
    {
        if(bChar == 'M')
        {
            String Service = ((Javelin) m_Parent).getServiceCode();
            m_bReadyForService = true ;
            if ( !m_fServiceDone && m_fCommOpCl && ( Service.length() > 0 ) )
            {
                ((GenTerm) ((Javelin) m_Parent).m_Term).Write(Service.getBytes(),Service.length());
                ((Javelin) m_Parent).KEnvoi();
                m_fServiceDone = true ;
            }
        }
        m_State = NORM_STATE;
    }

    void VTGetTAR4(CDC dc, byte bChar)
    {
        if ( bChar == '0' )
        {
            ShowCostsType((char)(m_cTAR1 * 10 + m_cTAR2));
        }
        m_State = NORM_STATE;
    }

    void VTGetTAR3(CDC dc, byte bChar)
    {
        switch (bChar)
        {
        case '%':
            m_State = VTGETTAR4_STATE;
            return;
        case '0':
            if ( ( m_cTAR1 == 0x0f ) &&  ( m_cTAR2 == 0x0f ) )
            {
                ((Javelin) m_Parent).Trace("Entering service page");
                m_bCapGeminiTAR = true;
            }

            ShowCostsType((char)(m_cTAR1 * 10 + m_cTAR2));
            // we fall through
        default:
            break;
        }
        m_State = NORM_STATE;
    }

    void VTGetTAR2(CDC dc, byte bChar)
    {
        if ( ( bChar & 0x70 ) == 0x20 )
        {
            m_cTAR2 = (char)(bChar & 0x0f);
            m_State = VTGETTAR3_STATE;
        }
        else m_State = VTGET1BYTE_STATE;
    }

    void VTGetTAR1(CDC dc, byte bChar)
    {
        if ( ( bChar & 0x70 ) == 0x20 )
        {
            m_cTAR1 = (char)(bChar & 0x0f);
            m_State = VTGETTAR2_STATE;
        }
        else m_State = VTGET2BYTE_STATE;
    }

    void VTGetIAN3(CDC dc, byte bChar)
    {
        if ( ( bChar & 0x70 ) == 0x30 )
        {
            if ( bChar == '0' )
            {
                if ( ( m_cIAN1 == 1 ) && ( m_cIAN2 == 1 ) )
                {
                    VTGetIAN4D(dc,(byte)'M');
                    ((Javelin) m_Parent).Trace("On Groom or Service page");
                    m_bCapGeminiIAN = true;
                }
                else
                {
                    ShowTeletelType(m_cIAN1);
                }
            }
            m_State = NORM_STATE;
        }
        else m_State = VTGET1BYTE_STATE;
    }

    void VTGetIAN2(CDC dc, byte bChar)
    {
        if ( ( bChar & 0x70 ) == 0x30 )
        {
            if ( bChar == '0' )
            {
                ShowTeletelType(m_cIAN1);
            }
            m_State = NORM_STATE;
        }
        else if ( m_cIAN1 == 1 && bChar == '!' )
        {
            m_cIAN2  = (char)(bChar & 0x0f);
            m_State = VTGETIAN3_STATE;
        }
        else m_State = VTGET1BYTE_STATE;
    }

    void VTGetIAN1(CDC dc, byte bChar)
    {
        if ( ( bChar & 0x70 ) == 0x20 )
        {
            m_cIAN1 = (char)(bChar & 0x0f);
            m_State = VTGETIAN2_STATE;
        }
        else m_State = VTGET1BYTE_STATE;
    }

    public void SetDisplayZoom(int val)
    {
        m_DisplayZoom=val;
    }

    public int GetDisplayZoom()
    {
        return m_DisplayZoom;
    }

    public void SetDisplayStrategy(int val)
    {
        m_DisplayStrategy=val;
    }

    public int GetDisplayStrategy()
    {
        return m_DisplayStrategy;
    }

}
