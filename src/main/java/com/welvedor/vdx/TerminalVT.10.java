package com.welvedor.vdx;

import com.welvedor.twinj.CDC;
import com.welvedor.twinj.Javelin;
import com.welvedor.twinj.NSelectObj;
import java.awt.Component;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayOutputStream;
import java.util.StringTokenizer;

/**
 * Parses the escape sequences that carry printer output and the service and tariff codes; m_State
 * says which handler gets the next byte.
 */
public class TerminalVT extends Panel implements FocusListener, KeyListener
{
    private Component m_Parent=null;
    public int m_DisplayStrategy;
    public int m_DisplayZoom = 96;
    public char m_StatusFct;
    public boolean m_fCommOpCl=false;
    private char m_State;
    public char m_cIAN1;
    public char m_cIAN2;
    public char m_cTAR1;
    public char m_cTAR2;
    boolean m_fServiceDone;
    boolean m_bReadyForService;
    public boolean m_bCapGeminiIAN = false;
    public boolean m_bCapGeminiTAR = false;
    boolean m_PrintStarted;
    int m_wXparentState=0;
    boolean m_bIgnoreNextChar=false;
    boolean m_bStartedFrom35x=false;
    private ByteArrayOutputStream m_PrtBuf=null;
    public NSelectObj m_SelectObj;

    /*  Handle the printer transparency while printing
    return : true if the byte was consumed by the printer
        false otherwise
*/
    boolean CheckPrintXparency( byte bChar)
    {
        // All bytes are consumed while printing: escape sequences drive m_wXparentState and
        // everything else goes to m_PrtBuf, which must be non-null whenever m_PrintStarted is set.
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
                    // 0x12 and 0x14 are dropped; 0x11 is dropped and also drops the next byte. A
                    // 0x12 or 0x14 after 0x11 leaves the flag set, so the skip moves to the byte
                    // after it.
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
                // ESC and the bytes of a sequence never reach the buffer, even when the sequence
                // is cancelled.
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
                    // A printer started by ESC 5 x L ignores ESC 6 T; only ESC 5 x R stops it.
                    if ( m_bStartedFrom35x == false )
                        StopPrinter();
                    break;
                default:
                    // not a printer sequence, cancel operation
                    m_wXparentState=0;
                }
                return true;
            // An unknown state is reset and the byte is reported as not handled, so the caller
            // processes it.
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
            m_State=0;
            break;
        case 'x':
            // State 43 is decimal, unlike the hex states used elsewhere.
            m_State=43;
            break;
        default:
            m_State=0;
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
            m_State=0;
            break;
        default:
            m_State=0;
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
            // ActionArray must end with a null entry, or an unknown action runs off the end of the
            // array.
            for(int i=0;ActionArray[i]!=null;i++)
            {
                if(ActionArray[i].m_ActionName.equalsIgnoreCase(Action))
                {
                    // The key is sent with char '\0'; Shift and Ctrl are passed separately, not as
                    // event modifiers.
                    KeyEvent evt = new KeyEvent(this,0,0L,0,ActionArray[i].m_StdKeyCode,'\0');
                    FromKbTeletel(evt,ActionArray[i].m_StdKeyShft,ActionArray[i].m_StdKeyCtrl);
                    return;
                }
            }
        }
        ((Javelin) m_Parent).Trace("Action "+Action+" Not handled by This emulator");
    }
    /**
     * Key is "NAME,shift,ctrl,alt", where a flag is true only when it equals 1. For example,
     * "VK_F2,1,0,0" maps the action to Shift+F2.
     */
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
                    // A missing or non-numeric token throws and is traced by the outer catch;
                    // flags parsed before it stay changed.
                    ActionArray[i].m_MdfKeyShft=(Integer.valueOf(st.nextToken()).intValue()==1);
                    ActionArray[i].m_MdfKeyCtrl=(Integer.valueOf(st.nextToken()).intValue()==1);
                    ActionArray[i].m_MdfKeyAlt=(Integer.valueOf(st.nextToken()).intValue()==1);
                    try
                    {
                        Class t;
                        t = Class.forName("java.awt.event.KeyEvent");
                        try
                        {
                            // KeyName must be a static field name of KeyEvent; an unknown name
                            // sets the key code to 0.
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
        // Sizes are updated first so the background image is rebuilt for the new size.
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
        // Copies only bit 1 of the byte. For example, status 0x05 and byte 0x32 give 0x07.
        m_StatusFct |= bChar & 2;
        m_State = 0;
    }

    /* Check if the character is 00-1f if we are in a waiting character for datex V28
and if Ok we reset the state
*/

    boolean ResetVdtxRobot(CDC dc, byte bChar)
    {
        // byte is signed, so 0x80-0xFF are negative and also reset the state.
        if ( bChar < 0x20 )
        {
            m_State = 0;
            return true;
        }
        return false;
    }

    // Very very crude
    void GetPadX3(CDC dc, byte bChar)
    {
        m_State = 0;
    }

    // Very very crude
    void GetDcnxAck2(CDC dc, byte bChar)
    {
        m_State = 0;
    }

    // Very very crude
    void GetDcnxAck1(CDC dc, byte bChar)
    {
        // 0x21 is '!'.
        if ( bChar == 0x21 )
            m_State = 0x37;     // Now wait the PAD
        else if ( bChar == '0' )
            m_State = 0;        // normal wait
        else
            m_State = 0x24;     // abort IAP
    }

    void ShowCostsType(char iType)
    {
        ((Javelin) m_Parent).Trace("Tarif Teletel t" + (int)iType );
        ConvertCosts(iType);
    }


    void ShowTeletelType(char iType)
    {
        // Type 0 is reported as 16.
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
            // The service code is sent once per session, only with the link open and a non-empty
            // code; m_bReadyForService is set even if nothing is sent.
            if ( !m_fServiceDone && m_fCommOpCl && ( Service.length() > 0 ) )
            {
                ((GenTerm) ((Javelin) m_Parent).m_Term).Write(Service.getBytes(),Service.length());
                ((Javelin) m_Parent).KEnvoi();
                m_fServiceDone = true ;
            }
        }
        m_State = 0;
    }

    void VTGetTAR4(CDC dc, byte bChar)
    {
        if ( bChar == '0' )
        {
            // Tariff is TAR1*10+TAR2. For example, nibbles 1 and 3 give 13; the largest, 15 and
            // 15, gives 165.
            ShowCostsType((char)(m_cTAR1 * 10 + m_cTAR2));
        }
        m_State = 0;
    }

    void VTGetTAR3(CDC dc, byte bChar)
    {
        switch (bChar)
        {
        case '%':
            m_State = 0x34;
            return;
        case '0':
            // Both nibbles 0x0F mark the service page.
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
        m_State = 0;
    }

    void VTGetTAR2(CDC dc, byte bChar)
    {
        // Accepts bytes whose bits 4-6 are 010 (0x20-0x2F); the low nibble is the digit.
        if ( ( bChar & 0x70 ) == 0x20 )
        {
            m_cTAR2 = (char)(bChar & 0x0f);
            m_State = 0x33;
        }
        else m_State = 0x24;
    }

    void VTGetTAR1(CDC dc, byte bChar)
    {
        if ( ( bChar & 0x70 ) == 0x20 )
        {
            m_cTAR1 = (char)(bChar & 0x0f);
            m_State = 0x32;
        }
        else m_State = 0x25;
    }

    void VTGetIAN3(CDC dc, byte bChar)
    {
        if ( ( bChar & 0x70 ) == 0x30 )
        {
            if ( bChar == '0' )
            {
                if ( ( m_cIAN1 == 1 ) && ( m_cIAN2 == 1 ) )
                {
                    // Feeds a synthetic 'M' so the service code is sent as if the full sequence
                    // had arrived.
                    VTGetIAN4D(dc,(byte)'M');
                    ((Javelin) m_Parent).Trace("On Groom or Service page");
                    m_bCapGeminiIAN = true;
                }
                else
                {
                    ShowTeletelType(m_cIAN1);
                }
            }
            m_State = 0;
        }
        else m_State = 0x24;
    }

    void VTGetIAN2(CDC dc, byte bChar)
    {
        if ( ( bChar & 0x70 ) == 0x30 )
        {
            if ( bChar == '0' )
            {
                ShowTeletelType(m_cIAN1);
            }
            m_State = 0;
        }
        else if ( m_cIAN1 == 1 && bChar == '!' )
        {
            // '!' is 0x21, so m_cIAN2 is always 1 here.
            m_cIAN2  = (char)(bChar & 0x0f);
            m_State = 0x2F;
        }
        else m_State = 0x24;
    }

    void VTGetIAN1(CDC dc, byte bChar)
    {
        if ( ( bChar & 0x70 ) == 0x20 )
        {
            m_cIAN1 = (char)(bChar & 0x0f);
            m_State = 0x2E;
        }
        else m_State = 0x24;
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
