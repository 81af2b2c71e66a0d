package com.welvedor.vdx;

import com.welvedor.twinj.CDC;
import com.welvedor.twinj.Euro;
import com.welvedor.twinj.GTWinFont;
import com.welvedor.twinj.GTerminal;
import com.welvedor.twinj.Javelin;
import com.welvedor.twinj.NSelectObj;
import com.welvedor.twinj.Observation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.Properties;
import java.util.Vector;

public class GenTerm extends GTerminal
{
	private long ClickTime = 0;
	private long ClickID = 0;
	public Terminal m_Term;
	public TerminalVT m_TermVT;
	boolean bIs40Col=true;
	public Euro m_Euro;
	public int      ALPHA_CHANNEL = 0xFF000000;
	private Pinpad  	m_Pinpad = null;
	
    public char BLACK = 0, RED = 1, GREEN=2, YELLOW=3, BLUE=4, MAGENTA=5, CYAN=6, WHITE=7;

	public void finalize()
	{

		if (m_Pinpad!=null)
		{
			m_Pinpad.Close();
			m_Pinpad=null;
		}
		m_Euro = null;
		remove(m_Term);
		remove(m_TermVT);
		m_Term = null;
		m_TermVT = null;
	}
    
    public void setParent(java.awt.Component Parent)
    {
	        super.setParent(Parent);
			m_Parent = (Javelin)Parent;

			m_Term  = new Terminal(Parent);
			m_Term.setSelectObj(new NSelectObj(this));
		   	m_TermVT = new TerminalVT(Parent);
            
			if (m_Parent.getProperty("NumCli") != null)
				for (int x = 1; x <= Integer.parseInt(m_Parent.getProperty("NumCli")); x++)
				{
					m_Parent.SetClientSetting(m_Parent.getProperty("Client" + x));
				}

	        try
	        {
	            if ( m_Parent.m_pinpadPort != null && ! m_Parent.m_pinpadPort.equalsIgnoreCase("none"))
	        	{
		            Class.forName("javax.comm.CommPort");
		            m_Pinpad = new Pinpad(m_Parent,  m_Parent.m_pinpadPort);
	            }
	        }
	        catch(Exception e)
	        {
	        	m_Parent.Trace(e);
			}
	    	m_Parent.add(m_Term,"Center");
	}
	public Rectangle GetTermPos()
	{
		Rectangle r;
		if (bIs40Col){
			r = m_Term.getBounds();
			r.x += m_Term.getLocationOnScreen().x;
			r.y += m_Term.getLocationOnScreen().y;
		}
		else{
			r = m_TermVT.getBounds();
			r.x += m_TermVT.getLocationOnScreen().x;
			r.y += m_TermVT.getLocationOnScreen().y;
		}
		return r;
	}

	public Graphics getGraphics()
	{
		if (bIs40Col)
			return m_Term.getGraphics();
		else
			return m_TermVT.getGraphics();
	}

    public Component GetComponent()
	{
		if (bIs40Col)
		   return m_Term;
		else
		   return m_TermVT;
	}

    public int GetWndWidth()
	{
	  int RetVal=0;
	  if (m_Term!=null)
	  {
	    if (bIs40Col)
	      RetVal = m_Term.m_WndWidth;
	    else
	    	RetVal = m_TermVT.m_WndWidth;
	  }
	  return RetVal;
	}
    
    public int GetWndHeight()
	{
	  int RetVal=0;
	  if (m_Term!=null)
	  {
	    if (bIs40Col)
	      RetVal = m_Term.m_WndHeight;
	    else
	    	RetVal = m_TermVT.m_WndHeight;
	  }
	  return RetVal;
	}
    
    public short GetChrWidth()
	{
		if (bIs40Col)
			return m_Term.m_ChrWidth;
		else
			return m_TermVT.m_ChrWidth;
	}

    public short GetChrHeight()
	{
		if (bIs40Col)
			return m_Term.m_ChrHeight;
		else
			return m_TermVT.m_ChrHeight;
	}

    public boolean GetbInitDone()
	{
		if (bIs40Col)
		   return m_Term.bInitDone;
		else
		   return m_TermVT.bInitDone;
	}

    public void SetfCaret(boolean bValue)
	{
		if (bIs40Col)
			m_Term.m_fCaret = bValue;
		else
			m_TermVT.m_fCaret = bValue;
	}
    
    public void SetfLine(boolean bValue)
	{
		if (bIs40Col)
			m_Term.m_fLine = bValue;
		else
			m_TermVT.m_fLine = bValue;
	}

    public void SetfCarrier(boolean bValue)
	{
		if (bIs40Col)
			m_Term.m_fCarrier = bValue;
		else
			m_TermVT.m_fCarrier = bValue;
	}

    public boolean GetbGrayScale()
	{
		if (bIs40Col)
			return m_Term.m_bGrayScale;
		else
			return m_TermVT.m_bGrayScale;
	}
    
    public void SetbGrayScale(boolean bValue)
	{
		if (bIs40Col){
		    if (m_Term.m_bGrayScale != bValue)
		    {
				m_Term.m_bGrayScale=bValue;
				m_Term.update(m_Term.getGraphics());
			}
		}
	   else{
	      if (m_TermVT.m_bGrayScale!=bValue)
          {
			m_TermVT.m_bGrayScale=bValue;
			m_TermVT.update(m_TermVT.getGraphics());
		  }
	   }
	}

    public void SetAutoCaps(boolean bValue)
	{
		if (bIs40Col)
			m_Term.m_AutoCaps=bValue;
	}

    public void SetServiceDone(boolean bValue)
	{
			m_Term.m_fServiceDone=bValue;
	}
	
    public void SetDisplayStrategy(int nValue)
    {
    	if (bIs40Col)
    		m_Term.SetDisplayStrategy(nValue);
    	else
    		m_TermVT.SetDisplayStrategy(nValue);
    }

    public int GetDisplayStrategy()
    {
    	if (bIs40Col)
    		return m_Term.GetDisplayStrategy();
    	else
    		return m_TermVT.GetDisplayStrategy();
    }
    
    public void SetDisplayZoom(int nValue)
    {
    	if (bIs40Col)
    		m_Term.SetDisplayZoom(nValue);
    	else
    		m_TermVT.SetDisplayZoom(nValue);
    }
    
    public int GetDisplayZoom()
    {
    	if (bIs40Col)
    		return m_Term.GetDisplayZoom();
    	else
    		return m_TermVT.GetDisplayZoom();
    }
    
    public void ChooseAttb(CDC Dc, char cAttrb, boolean bDouble)
	{
		if (bIs40Col)
		   m_Term.ChooseAttb(Dc, cAttrb);
		else
		   m_TermVT.ChooseAttb(Dc, cAttrb, bDouble);
	}

    public void SetRgbRed(int colref)
	{
		colref |= ALPHA_CHANNEL;
		if (bIs40Col)
			m_Term.m_RgbColors[RED+8] = colref;
		else
			m_TermVT.m_RgbColors[RED+8] = colref;
	}

    public void SetRgbBlue(int colref)
	{
		colref |= ALPHA_CHANNEL;
		if (bIs40Col)
			m_Term.m_RgbColors[BLUE+8] = colref;
		else
			m_TermVT.m_RgbColors[BLUE+8] = colref;
	}

    public void SetRgbYellow(int colref)
	{
		colref |= ALPHA_CHANNEL;
		if (bIs40Col)
			m_Term.m_RgbColors[YELLOW+8] = colref;
		else
			m_TermVT.m_RgbColors[YELLOW+8] = colref;
	}

    public void SetRgbGreen(int colref)
	{
		colref |= ALPHA_CHANNEL;
		if (bIs40Col)
			m_Term.m_RgbColors[GREEN+8] = colref;
		else
			m_TermVT.m_RgbColors[GREEN+8] = colref;
	}

    public void SetRgbCyan(int colref)
	{
		colref |= ALPHA_CHANNEL;
		if (bIs40Col)
			m_Term.m_RgbColors[CYAN+8] = colref;
		else
			m_TermVT.m_RgbColors[CYAN+8] = colref;
	}

    public void SetRgbBlack(int colref)
	{
		colref |= ALPHA_CHANNEL;
		if (bIs40Col)
			m_Term.m_RgbColors[BLACK] = colref;
		else
			m_TermVT.m_RgbColors[BLACK] = colref;
	}

	public void SetRgbWhite(int colref)
	{
		colref |= ALPHA_CHANNEL;
		if (bIs40Col)
			m_Term.m_RgbColors[WHITE+8] = colref;
		else
			m_TermVT.m_RgbColors[WHITE+8] = colref;
	}

    public void SetRgbMagenta(int colref)
	{
		colref |= ALPHA_CHANNEL;
		if (bIs40Col)
			m_Term.m_RgbColors[MAGENTA+8] = colref;
		else
			m_TermVT.m_RgbColors[MAGENTA+8] = colref;
	}

    public int GetRgbRed()
	{
		if (bIs40Col)
			return m_Term.m_RgbColors[RED+8];
		else
			return m_TermVT.m_RgbColors[RED+8];
	}

    public int GetRgbBlue()
	{
		if (bIs40Col)
			return m_Term.m_RgbColors[BLUE+8];
		else
			return m_TermVT.m_RgbColors[BLUE+8];
	}

    public int GetRgbYellow()
	{
		if (bIs40Col)
			return m_Term.m_RgbColors[YELLOW+8];
		else
			return m_TermVT.m_RgbColors[YELLOW+8];
	}

    public int GetRgbGreen()
	{
		if (bIs40Col)
			return m_Term.m_RgbColors[GREEN+8];
		else
			return m_TermVT.m_RgbColors[GREEN+8];
	}

    public int GetRgbCyan()
	{
		if (bIs40Col)
			return m_Term.m_RgbColors[CYAN+8];
		else
			return m_TermVT.m_RgbColors[CYAN+8];
	}

    public int GetRgbBlack()
	{
		if (bIs40Col)
			return m_Term.m_RgbColors[BLACK];
		else
			return m_TermVT.m_RgbColors[BLACK];
	}

    public int GetRgbWhite()
	{
		if (bIs40Col)
			return m_Term.m_RgbColors[WHITE+8];
		else
			return m_TermVT.m_RgbColors[WHITE+8];
	}

    public int GetRgbMagenta()
	{
		if (bIs40Col)
			return m_Term.m_RgbColors[MAGENTA+8];
		else
			return m_TermVT.m_RgbColors[MAGENTA+8];
	}

    public void SetbReadFromFile(boolean bValue)
	{
		if (bIs40Col)
			m_Term.m_bReadFromFile=bValue;
		else
			m_TermVT.m_bReadFromFile=bValue;
	}
	
    public boolean GetbReadFromFile()
	{
		if (bIs40Col)
			return m_Term.m_bReadFromFile;
		else
			return m_TermVT.m_bReadFromFile;
	}
	
    public boolean GetHasFocus()
	{
		if (bIs40Col)
			return m_Term.HasFocus;
		else
			return m_TermVT.HasFocus;
	}
    public boolean GetbGotCursorOn()
	{
		if (bIs40Col)
			return m_Term.m_bGotCursorOn;
		else
			return m_TermVT.m_bGotCursorOn;
	}
	
    public void SetfCommOpCl(boolean bValue)
	{
		if (bIs40Col)
			m_Term.m_fCommOpCl = bValue;
		else
			m_TermVT.m_fCommOpCl = bValue;
	}

	public boolean GetfCommOpCl()
	{
		boolean RetVal=false;
		if (bIs40Col){
			if (m_Term!=null) RetVal = m_Term.m_fCommOpCl;
		}
		else{
			if (m_TermVT!=null) RetVal = m_TermVT.m_fCommOpCl;
		}
		return RetVal;
	}

    public int GetScreenWidth()
	{
		if (bIs40Col)
			return m_Term.m_ScreenWidth;
		else
			return m_TermVT.m_ScreenWidth;
	}

    public int GetScreenHeight()
	{
		if (bIs40Col)
			return m_Term.m_ScreenHeight;
		else
			return m_TermVT.m_ScreenHeight;
	}

	public GTWinFont GetFont()
	{
		if (bIs40Col)
			return m_Term.m_Font;
		else
			return m_TermVT.m_Font;
	}

	public Vector GetWaitAtList()
	{
		Vector RetVal=null;
		if (bIs40Col){
		   if (m_Term!=null) RetVal = m_Term.m_WaitAtList;
		}
		else{
		   if (m_TermVT!=null) RetVal = m_TermVT.m_WaitAtList;
		}
		return RetVal;
	}

    public void SendKey(byte c)
	{
		if (bIs40Col)m_Term.SendKey(c);
		else         m_TermVT.SendKey(c);
	}
    
    public void setSizes(int Swidth, int Sheight)
	{
		if (bIs40Col)
			m_Term.setSizes(Swidth,Sheight);
		else
			m_TermVT.setSizes(Swidth,Sheight);
	}

    public void stopCaret()
	{
		if (bIs40Col)
			m_Term.stopCaret();
		else
			m_TermVT.stopCaret();
	}

    public void resetFirstLine()
	{
		if (bIs40Col)
			m_Term.resetFirstLine();
		else
			m_TermVT.VTLineState();
	}

    public boolean resizeCaret(int height)
	{
		if (bIs40Col)
			return m_Term.resizeCaret(height);
		else
			return m_TermVT.resizeCaret(height);
	}

    public void clearScreen()
	{
		if (bIs40Col)
			m_Term.clearScreen();
		else
			m_TermVT.clearScreen();
	}

	public void ReadFromFile()
	{
		if (bIs40Col)
			m_Term.ReadFromFile();
		else
			m_TermVT.ReadFromFile();
	}

    public int  EmulateBuf(byte[] buf, int len)
	{
	    boolean FlowedToLecam = false;
	    
	    if (m_Pinpad != null)
	    	FlowedToLecam = m_Pinpad.Write(buf, len);
	    
	  	if (! FlowedToLecam)
	  	{
			if (bIs40Col)
			   return m_Term.EmulateBuf(buf, len);
			else
			   return m_TermVT.EmulateBuf(buf, len);
	  	}
		else
			return len;

	}

	public Observation  CheckForWaitAtDone()
	{
		if (bIs40Col)
			return m_Term.CheckForWaitAtDone();
		else
			return m_TermVT.CheckForWaitAtDone();
	}

	public void SendDown(int KeyCode, java.awt.event.KeyEvent e)
	{
		if (bIs40Col)
			m_Term.SendDown(KeyCode, e);
		else
			m_TermVT.SendDown(KeyCode, e);
	}

	public short GetLine()
	{
		if (bIs40Col)
			return m_Term.GetLine();
		else
			return m_TermVT.GetLine();
	}

	public char APeek(int Row, int Col)
	{
		if (bIs40Col)
			return m_Term.APeek(Row,Col);
		else
			return m_TermVT.APeek(Row,Col);
	}

	public char CPeek(int Row, int Col)
	{
		if (bIs40Col)
			return m_Term.CPeek(Row, Col);
		else
			return m_TermVT.CPeek(Row, Col);
    }

    public void CPoke(int Row, int Col, char c)
	{
		if (bIs40Col)
			m_Term.CPoke(Row,Col,c);
		else
			m_TermVT.CPoke(Row,Col,c);
	}

    public String LPeek(int Line, int Column, int Len)
	{
		if (bIs40Col)
		   return m_Term.LPeek(Line, Column, Len);
	    else
		   return m_TermVT.LPeek(Line, Column, Len);
	}
	
	public short GetColumn()
	{
		if (bIs40Col)
			return m_Term.GetColumn();
		else
			return (short) (m_TermVT.GetColumn()+1);
	}

	public void focusGained(FocusEvent e)
	{
		if (bIs40Col)
			m_Term.focusGained(e);
		else
			m_TermVT.focusGained(e);
	}
	
	public void focusLost(FocusEvent e)
	{
		if (bIs40Col)
			m_Term.focusLost(e);
		else
			m_TermVT.focusLost(e);
	}

	public void keyPressed  (KeyEvent e)
	{
		if (bIs40Col)
			m_Term.keyPressed(e);
		else
			m_TermVT.keyPressed(e);
	}

	public void keyReleased (KeyEvent e)
	{
		if (bIs40Col)
			m_Term.keyReleased(e);
		else
			m_TermVT.keyReleased(e);
	}

	public void keyTyped    (KeyEvent e)
	{
		if (bIs40Col)
			m_Term.keyTyped(e);
		else
			m_TermVT.keyTyped(e);
	}

	public void requestFocus()
	{
		if (bIs40Col)
			m_Term.requestFocus();
		else
			m_TermVT.requestFocus();
	}

	public void paint(Graphics g)
	{
		if (bIs40Col)
			m_Term.paint(g);
		else
			m_TermVT.paint(g);
	}

	public void DoAction(java.lang.String ActionName)
	{
		if (bIs40Col)
			m_Term.DoAction(ActionName);
		else
			m_TermVT.DoAction(ActionName);
	}
    
    public java.awt.event.KeyEvent TranslateEvent(java.awt.event.KeyEvent e)
	{
		if (bIs40Col)
		   return m_Term.TranslateEvent(e);
		else
		   return m_TermVT.TranslateEvent(e);
	}
    
    public String FindActionName(java.awt.event.KeyEvent e)
	{
		if (bIs40Col)
			return m_Term.FindActionName(e);
		else
			return m_TermVT.FindActionName(e);
	}
    
    
    public void SwitchTo80(byte[] buf, int len)
	{
	  if (bIs40Col)
	  {
				m_Term.m_fCaret=false;
				m_Term.stopCaret();

				if (m_Term.m_SelectObj!=null)
				{
				   m_Term.m_SelectObj.cleanUp();
				   m_Term.removeMouseListener(m_Term.m_SelectObj);
				   m_Term.removeMouseMotionListener(m_Term.m_SelectObj);
				   m_Term.removeKeyListener(m_Term.m_SelectObj);
				   m_Term.setSelectObj(null);
				}

	  	  bIs40Col = false;

				m_TermVT.setSelectObj(new NSelectObj(this));

			 	 // Qui i buffer sono tranquilli per lo switch
			 	 // Li sincronizzo
			 	 m_Parent.remove(m_Term);

				 m_TermVT.m_EmulId = TerminalVT.TELETEL;
				 m_TermVT.TeleinfoMode = m_Term.TeleinfoMode;
				 m_TermVT.m_StatusFct = (char) (m_TermVT.TeleinfoMode ? 2 : -3);

			 	 m_TermVT.VT100Init();

			 	 m_TermVT.m_bSwitchTo40 = false;

				 m_Parent.add(m_TermVT,"Center");

				 // aggiorno
				 m_TermVT.m_fCommOpCl = m_Term.m_fCommOpCl;
				 m_TermVT.m_fLine = m_Term.m_fLine;
				 m_TermVT.m_fCarrier = m_Term.m_fCarrier;
				 m_TermVT.m_bGrayScale = m_Term.m_bGrayScale;
				 m_TermVT.m_bReadFromFile = m_Term.m_bReadFromFile;
				 m_TermVT.m_ReadFile = m_Term.m_ReadFile;

				 for(int i=0;i<16;i++)
				 {
				   m_TermVT.m_RgbColors[i] = m_Term.m_RgbColors[i];
				   m_TermVT.m_RgbBlack[i]  = m_Term.m_RgbBlack[i];
				 }
				 m_TermVT.setBackground(new Color(m_TermVT.m_RgbColors[0]));

				m_TermVT.setVisible(true);
				m_Parent.validate();
				m_TermVT.EmulateBuf(buf, len);
				m_TermVT.ShowCaret();
				m_TermVT.requestFocus();
		}
	}

	public void SwitchTo40(byte[] buf,int len)
	{

			   if (!bIs40Col)
			   {
							  m_TermVT.stopCaret();
							  if (m_TermVT.m_SelectObj!=null)
							  {
								 m_TermVT.m_SelectObj.cleanUp();
								 m_TermVT.removeMouseListener(m_TermVT.m_SelectObj);
								 m_TermVT.removeMouseMotionListener(m_TermVT.m_SelectObj);
								 m_TermVT.removeKeyListener(m_TermVT.m_SelectObj);
								 m_TermVT.setSelectObj(null);
							  }
							  bIs40Col = true;

							   m_Term.setSelectObj(new NSelectObj(this));

			 		   	   // Qui i buffer sono tranquilli per lo switch
			 		   	   // Li sincronizzo
			 		       m_Parent.remove(m_TermVT);

							  m_Term.TeleinfoMode = m_TermVT.TeleinfoMode;
							  m_Term.m_StatusFct = (char) (m_Term.TeleinfoMode ? 2 : -3);

							  m_Term.ClsInit();

			 		   	  m_Term.m_SwitchTo80 = false;

							  m_Parent.add(m_Term,"Center");

							  // aggiorno
							  m_Term.m_fCommOpCl = m_TermVT.m_fCommOpCl;
							  m_Term.m_fLine = m_TermVT.m_fLine;
							  m_Term.m_fCarrier = m_TermVT.m_fCarrier;
							  m_Term.m_bGrayScale = m_TermVT.m_bGrayScale;
							  m_Term.m_bReadFromFile = m_TermVT.m_bReadFromFile;
							  m_Term.m_ReadFile = m_TermVT.m_ReadFile;

							  m_Term.setVisible(true);
							  m_Parent.validate();
							  m_Term.EmulateBuf(buf, len);
							  m_Term.requestFocus();
				}
	}

	public void handleKeybConf(String aValue, String anotherString)
	{
		m_Term.handleKeybConf(aValue, anotherString);
		m_TermVT.handleKeybConf(aValue, anotherString);
	}

	public NSelectObj GetSelectObj()
	{
		if (bIs40Col)
			return m_Term.m_SelectObj;
		else
			return m_TermVT.m_SelectObj;
	}

	public void MatchKey(int x, int y, boolean bDblClick)
	{
		if (bIs40Col){
		  // ignore a click that was already handled
		  if (m_Term.m_SelectObj.getClickTime()==ClickTime)
				return;
		  else
		  {
				m_Term.MatchKey(x,y,bDblClick);
				ClickTime = m_Term.m_SelectObj.getClickTime();
				ClickID = m_Term.m_SelectObj.getClickID();
		  }
		}
		else{
		  m_TermVT.MatchKey(x,y,bDblClick);
		  ClickID = m_TermVT.m_SelectObj.getClickID();
		}
	}
	
	public void setTerminalProperties(Properties prop)
	{
		if ( m_Parent !=null && m_Parent.IsStandAlone() )
		{
	        try
	        {
	        	String szLecamPort = prop.getProperty("LecamPort");
	            if (!szLecamPort.equalsIgnoreCase("none"))
	            {
		            Class.forName("javax.comm.CommPort");
		            m_Pinpad = new Pinpad(m_Parent, prop.getProperty("LecamPort"));
	            }
	        }
	        catch(Exception e)
	        {
	        	m_Parent.Trace(e);
			}
	        
		}
		
		try{
			if(prop != null) {
				String disabledMouseConnect = prop.getProperty("disabledMouseConnect");
				if(disabledMouseConnect != null){
					boolean disabledMouse = disabledMouseConnect.equalsIgnoreCase("true");
					if(m_Term != null) m_Term.m_disabledMouseConnect = disabledMouse;
					if(m_TermVT != null) m_TermVT.m_disabledMouseConnect = disabledMouse;
				}
				
				if(m_Term != null) m_Term.setTerminalProperties(prop);
				if(m_TermVT != null) m_TermVT.setTerminalProperties(prop);
			}

            }
            catch(Exception e) {
            	m_Parent.Trace(e);
            }
	}
	
	public void Write(byte[] buf, int len)
	{
		boolean bWroteToLecam = false;
		if (m_Pinpad!=null)
			bWroteToLecam = m_Pinpad.WriteAnswer(buf, len);
		
		if ( ! bWroteToLecam)
			m_Parent.Write(buf, len);
	}

	public boolean ConnectedEventHandler()
	{
		return false;
	}

	public void MoveCursor(int aScreenLine, int aScreenColumn)
	{
	}
	public String getFieldText(int aInd)
	{
		return null ;
	}

	public int getFieldAttrb(int aInd)
	{
	       return 0 ;
	}

	public int getFieldLine(int aInd)
	{
       return 0 ;
	}

	public int getFieldColumn(int aInd)
	{
       return 0 ;
	}

	public int getFieldLength(int aInd)
	{
       return 0 ;
	}

	public  int getNumFields()
	{
       return 0 ;
	}

	public  int getNextContinuousFieldLine (int aInd)
	{
	    return 0;
	}
	
	public  int getNextContinuousColumn (int aInd)
	{
	    return 0;
	}
	
	public  int getPreviousContinuousFieldLine (int aInd)
	{
	    return 0;
	}
	
	public  int getPreviousContinuousColumn (int aInd)
	{
	    return 0;
	}
}
