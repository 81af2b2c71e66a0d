package com.welvedor.vdx;

import com.welvedor.twinj.CDC;
import com.welvedor.twinj.Javelin;
import com.welvedor.twinj.Plot;

import java.awt.Color;
import java.awt.Component;
import java.awt.Panel;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

/**
 * An AWT panel that keeps a character grid in m_ScrMap and a parser state in m_State. The escape
 * handlers below update the grid and redraw the matching pixels through a CDC. In each cell's Att,
 * the background sits above bit 4 and the ink in the low four bits. Bit 0x200 in column 0's Att
 * marks the whole row as double width.
 */
public class TerminalVT
  extends Panel
  implements FocusListener, KeyListener
{
  private Component m_Parent = null;
  public Plot[][] m_ScrMap = (Plot[][]) null;
  public boolean m_fCaret;
  public short m_ChrHeight;
  public short m_ChrWidth;
  public short m_WndHeight;
  public short m_WndWidth;
  public int m_ScreenWidth;
  public int m_ScreenHeight;
  public short m_Ligne;
  public short m_Colon;
  private short m_TempLine;
  private short m_TempCol;
  private char m_Ink;
  private char m_CurInk;
  private char m_CurPap;
  private char m_RefPap;
  private char m_TabSize;
  private boolean m_fWrap;
  private boolean m_bRIPscrip;
  private boolean m_fVT52;
  private boolean m_fWasDouble;
  public char m_StatusFct;
  private char m_State;
  private short m_SaveLine;
  private short m_SaveColon;
  private short m_HomeLine;
  private short[] m_value;
  private byte[] m_prefix;
  private int m_ParmNum;
  private char[] m_TabStop;
  private char[] m_GnSet;
  private boolean m_fNRCM;
  private boolean m_fSRM;
  private boolean m_fTECM;
  private boolean m_fCkMode;
  private boolean m_f132;
  private boolean m_fScnMode;
  private boolean m_fOrgMode;
  private short m_TopMarg;
  private short m_BotMarg;
  private boolean m_fInsertOn;
  private boolean m_fLNM;
  private boolean m_fKeyLock;
  private boolean m_fAppMode;
  public char m_EmulId;
  
  /**
   * Counts up to the first NUL. A non-empty array must contain one, or indexing runs past the end.
   * For {'a','b',0,'c'} the result is 2.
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
   * m_fWasDouble holds whether the cursor row was double width at the last check, so the column is
   * rescaled only when that changes. Moving onto a double row doubles the column and clamps it to
   * m_WndWidth - 2 so both cells fit (80 wide, column 50 becomes 100, then 78). Passing false
   * means the caller has just set m_Colon in single-width units, so a row that stays double is
   * doubled again.
   */
  void VerifyWidth(boolean fTouchColon) {
    if (!this.m_fWasDouble) {
      if ((this.m_ScrMap[this.m_Ligne][0].Att & 0x200) != 0) {
        this.m_Colon = (short)(this.m_Colon * 2);
        if (this.m_Colon > (short)(this.m_WndWidth - 1)) this.m_Colon = (short)(this.m_WndWidth - 2); 
        this.m_fWasDouble = true;
      } else {
        this.m_fWasDouble = false;
      } 
    } else if ((this.m_ScrMap[this.m_Ligne][0].Att & 0x200) == 0) {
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
   * Unlike RollUp, NbLine is not clamped here, so callers keep it at most m_BotMarg + 1 - top. The
   * top margin is pushed down by m_HomeLine when it lies above it.
   */
  void RollDown(CDC dc, short NbLine) {
    if (NbLine <= 0) return; 
    short top = this.m_TopMarg;
    if (this.m_TopMarg < this.m_HomeLine) top = (short)(top + this.m_HomeLine); 
    int i;
    // Copies from the bottom up so no source row is overwritten before it is read. With top 0,
    // m_BotMarg 23 and NbLine 2, rows 21..0 move to 23..2 and rows 0 and 1 are cleared.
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
    // The pixel copy must move exactly the rows moved in m_ScrMap above, or the screen and the
    // grid disagree.
    dc.copyArea(0, this.m_ChrHeight * top, this.m_ScreenWidth, this.m_ChrHeight * (this.m_BotMarg + 1 - NbLine - top), 0, this.m_ChrHeight * NbLine);
    dc.setColor(new Color(dc.GetBkColor()));
    dc.fillRect(0, this.m_ChrHeight * top, this.m_ScreenWidth, this.m_ChrHeight * NbLine);
    VerifyWidth(true);
    this.m_fCaret = this.m_fTECM;
  }

  
  /**
   * Clamps NbLine to the height of the scroll region and returns the number of lines actually
   * scrolled, or 0 when there is nothing to do. With top 2, m_BotMarg 23 and NbLine 30, the count
   * becomes 22.
   */
  short RollUp(CDC dc, short NbLine) {
    short top = this.m_TopMarg;
    if (this.m_TopMarg < this.m_HomeLine) top = (short)(top + this.m_HomeLine); 
    if (NbLine > (short)(this.m_BotMarg - top + 1)) NbLine = (short)(this.m_BotMarg - top + 1); 
    if (NbLine <= 0) return 0; 
    int i;
    // Copies from the top down so each source row is read before it is overwritten.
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



  
  void RevLineFeed(CDC dc) {
    if (this.m_Ligne < this.m_TopMarg) {
      if (this.m_Ligne > this.m_HomeLine) {
        this.m_Ligne--;
      } else {
        
        // Above the region at the home line, the whole window scrolls. Margins are widened only
        // for the call, because RollDown reads them, and are restored afterwards.
        short SvTopMarg = this.m_TopMarg;
        short SvBotMarg = this.m_BotMarg;
        this.m_TopMarg = 0;
        this.m_BotMarg = (short)(this.m_WndHeight - 1);
        RollDown(dc, (short)1);
        this.m_TopMarg = SvTopMarg;
        this.m_BotMarg = SvBotMarg;
      }
    
    } else if (this.m_Ligne == 0 || this.m_Ligne <= this.m_TopMarg || this.m_Ligne <= this.m_HomeLine) {
      RollDown(dc, (short)1);
    } else {
      this.m_Ligne--;
    } 
    VerifyWidth(true);
  }

  
  /**
   * In LNM mode a line feed also returns to column 0. Below the bottom margin the cursor moves
   * down until the last row and then scrolls the whole window. At the margin it scrolls only when
   * bit 0x2 of m_StatusFct is set, and otherwise jumps back to m_HomeLine.
   */
  void LineFeed(CDC dc) {
    if (this.m_fLNM) this.m_Colon = 0; 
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
      RollUp(dc, (short)1);
    } else {
      this.m_Ligne = this.m_HomeLine;
    } 
    VerifyWidth(true);
  }

  
  void MakeDoubleWidth(int Li) {
    if ((this.m_ScrMap[Li][0].Att & 0x200) == 0) {
      
      // Runs right to left because target 2*i is never left of source i. Each source is read
      // before it is overwritten. The right half of the row is dropped, and Att is left for the
      // caller to set.
      for (int i = this.m_WndWidth / 2 - 1; i >= 0; i--) {
        this.m_ScrMap[Li][2 * i].Car = this.m_ScrMap[Li][i].Car;
        this.m_ScrMap[Li][2 * i + 1].Car = this.m_ScrMap[Li][i].Car;
      } 
    } 
  }

  
  void MakeSimpleWidth(int Li) {
    if ((this.m_ScrMap[Li][0].Att & 0x200) != 0) {
      
      int i;
      // Runs left to right because target i/2 is never right of source i. The freed right half
      // then gets blanks in the current pen colours.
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
  
  void BackSpace() {
    boolean fDouble = ((this.m_ScrMap[this.m_Ligne][0].Att & 0x200) != 0);
    // A column past the last cell is pulled back onto the last usable cell. On double rows every
    // step is two cells, and column 0 stays put.
    if (this.m_Colon > (short)(this.m_WndWidth - 1)) {
      this.m_Colon = (short)(this.m_WndWidth - 1 - (fDouble ? 1 : 0));
    } else if (this.m_Colon > 0) {
      this.m_Colon = (short)(this.m_Colon - (1 + (fDouble ? 1 : 0)));
    } 
  }

  
  void Tab() {
    boolean fDouble = ((this.m_ScrMap[this.m_Ligne][0].Att & 0x200) != 0);
    if (!this.m_fVT52) {
      // Searches the m_TabStop entries marked 'T', starting after the current logical column
      // (m_Colon halved on double rows). With no stop, the search ends at m_WndWidth and the clamp
      // below applies.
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
    
    } else if (this.m_TabSize != Character.MIN_VALUE) {
      // VT52 tabs go to the next multiple of m_TabSize (column 13 with size 8 becomes 16). A size
      // of 0 leaves the column unchanged.
      this.m_Colon = (short)((this.m_Colon / this.m_TabSize + 1) * this.m_TabSize);
    } 
    if (this.m_Colon >= (short)(this.m_WndWidth - 1 - (fDouble ? 1 : 0))) {
      this.m_Colon = (short)(this.m_WndWidth - 1 - (fDouble ? 1 : 0));
    }
  }
  
  /**
   * Code 0 erases from the cursor to the end, 1 from the start to the cursor, and 2 everything.
   * Other codes do nothing.
   */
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
          // The mask 0xDCFF clears bits 0x2000, 0x200 and 0x100 before the new row style is set.
          // Every case except '5' leaves 0x200 set.
          this.m_ScrMap[this.m_Ligne][i].Att = (char)(this.m_ScrMap[this.m_Ligne][i].Att & 0xDCFF);
          this.m_ScrMap[this.m_Ligne][i].Att = (char)(this.m_ScrMap[this.m_Ligne][i].Att | 0x2200);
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
          this.m_ScrMap[this.m_Ligne][i].Att = (char)(this.m_ScrMap[this.m_Ligne][i].Att | 0x200);
        } 
        break;
      
      case '8':
        // Fills every cell with 'E', leaving attributes as they are, then repaints the full panel
        // and returns to state 0.
        for (i = 0; i < this.m_WndHeight; i++) {
          for (int j = 0; j < this.m_WndWidth; j++)
            this.m_ScrMap[i][j].Car = 'E'; 
        } 
        repaint();
        this.m_State = Character.MIN_VALUE;
        VerifyWidth(true);
        return;
    } 
    if (this.m_Ligne >= 0 || this.m_Ligne < this.m_WndHeight - 1)
    {
      
      repaint(0, this.m_Ligne * this.m_ChrHeight, this.m_ChrWidth * this.m_WndWidth, this.m_ChrHeight); } 
    this.m_State = Character.MIN_VALUE;
    VerifyWidth(true);
  }


  
  /**
   * Second half of the VT52 cursor address. The row saved by VT52CursorLine and this column are
   * applied together, and an out-of-range column keeps the current one.
   */
  void VT52CursorCol(byte c) {
    this.m_TempCol = (short)(c - 31);
    if (this.m_TempCol < 0 || this.m_TempCol > (short)(this.m_WndWidth - 1)) this.m_TempCol = this.m_Colon; 
    this.m_Ligne = this.m_TempLine;
    this.m_Colon = this.m_TempCol;
    this.m_State = Character.MIN_VALUE;
  }

  
  void VT52CursorLine(byte c) {
    // The row byte is offset by 32 and the column byte by 31. An out-of-range row keeps the
    // current row, and state '\n' routes the next byte to VT52CursorCol.
    this.m_TempLine = (short)(c - 31 - 1);
    if (this.m_TempLine < 0 || this.m_TempLine > (short)(this.m_WndHeight - 1)) this.m_TempLine = this.m_Ligne; 
    this.m_State = '\n';
  }


  
  void VT52Escape(CDC dc, byte c) {
    switch ((char)c) {
      
      // An escape inside a VT52 sequence restarts it in state 1.
      case '\033':
        this.m_State = '\001';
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
        this.m_State = '\t';
        return;
      
      case '=':
        this.m_fAppMode = true;
        break;
      
      case '>':
        this.m_fAppMode = false;
        break;
      
      case 'F':
        this.m_GnSet['\000'] = '0';
        this.m_GnSet['\001'] = '0';
        break;
      
      case 'G':
        this.m_GnSet['\000'] = 'B';
        this.m_GnSet['\001'] = 'B';
        break;
      
      case '<':
        this.m_EmulId = '\001';
        VT100Init();
        break;
      
      // m_Parent must be a Javelin or the cast throws. Only the first two bytes are written.
      case 'Z': {
          byte[] buf = new byte[3];
          buf[0] = 27;
          buf[1] = 90;
          ((Javelin)this.m_Parent).Write(buf, 2);
        } 
        break;
    } 
    this.m_State = Character.MIN_VALUE;
  }


  
  /**
   * Every path returns true.
   */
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
        // Parameters are 1-based and 0 means 1. In origin mode the row is offset by m_TopMarg and
        // clamped to m_BotMarg; m_HomeLine is then added and the result clamped to the last row.
        // For example, m_TopMarg 5 and row 3 give row 7.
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
        if (this.m_EmulId == '\003' && this.m_prefix[0] == 63) {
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

    
    // Each parameter is dispatched on its own prefix byte. Anything not handled here falls through
    // to VT220SetMode.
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
              // Inverts only on a real change, so a repeated request does not flip the colours
              // back.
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
              // Switching width builds new Plot cells, so all content is discarded and the screen
              // erased. The early continue keeps a repeated request from clearing the screen.
              if (this.m_WndWidth == 132) continue; 
              this.m_WndWidth = 132;
              this.m_f132 = true;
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
          VT220SetMode(i);
          continue;

        
        case '=':
          continue;
        
        case '<':
          if (this.m_EmulId == '\003')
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
          
          // RollUp and RollDown copy m_fTECM into m_fCaret, so the caret stays as set here after
          // scrolling.
          case 25:
            this.m_fTECM = true;
            this.m_fCaret = true;
            return;
          case 42:
            this.m_fNRCM = true;
            this.m_GnSet['\000'] = 'B';
            this.m_GnSet['\001'] = 'B';
            this.m_GnSet['\002'] = '<';
            this.m_GnSet['\003'] = '<';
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
          // Only the flag is cleared. The m_GnSet entries set when the mode was enabled stay as
          // they are.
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
          // When m_EmulId is 3, unhandled modes are ignored rather than passed on.
          if (this.m_EmulId == '\003')
            continue; 
          VT220ResetMode(i);
          continue;
        case '<':
          if (this.m_EmulId == '\003')
            continue; 
          if (this.m_EmulId != '\003')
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
            
            // This mode switches the emulation to VT52 (m_EmulId 0).
            case 2:
              this.m_EmulId = '\000';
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
          if (this.m_EmulId == '\003')
            continue; 
          VT220ResetMode(i);
          continue;
        
        default:
          if (this.m_EmulId != '\003')
            VT220ResetMode(i); 
          continue;
      } 
    } 
  }

  
  void VTFullScreen(CDC dc, byte c) {
    switch (c) {
      
      // This byte marks output as not displayed and returns to state 0. Every other byte only
      // selects the next parser state, with '$' for unlisted bytes.
      case 37:
        this.m_nDontDisplay = 1;
        this.m_State = Character.MIN_VALUE;
        break;
      
      case 52:
        this.m_State = 'V';
        break;
      
      case 33:
        this.m_State = '1';
        break;
      
      case 34:
        this.m_State = '6';
        break;
      
      case 32:
        this.m_State = '-';
        break;
      
      default:
        this.m_State = '$';
        break;
    } 
  }
  
  private int m_nDontDisplay = 0;

}
