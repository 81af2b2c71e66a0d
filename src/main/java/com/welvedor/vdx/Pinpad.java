package com.welvedor.vdx;

import com.welvedor.twinj.Javelin;
import java.io.InputStream;
import java.io.OutputStream;
import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;

/**
 * The card reader on a serial port. What the pinpad writes goes to the line; what the line or the
 * terminal sends goes to the pinpad while the PRO3 routing sequences ESC ; a [ R (modem to socket)
 * and ESC ; a [ Q (keyboard to socket) have turned that way on; ESC ; ` [ R and ESC ; ` [ Q turn
 * it off again.
 */
public class Pinpad implements Runnable
{
    private Javelin m_Parent;
    private CommPort m_Port;
    private InputStream m_In;
    private OutputStream m_Out;
    private Thread m_Thread;
    private volatile boolean m_bRunning;
    private boolean m_bModemToSocket = false;		// line -> pinpad
    private boolean m_bKeyboardToSocket = false;	// terminal -> pinpad

    public Pinpad(Javelin parent, String port) throws Exception
    {
        m_Parent = parent;
        m_Port = CommPortIdentifier.getPortIdentifier(port).open("Pinpad", 2000);
        m_In = m_Port.getInputStream();
        m_Out = m_Port.getOutputStream();
        m_bRunning = true;
        m_Thread = new Thread(this, "Pinpad");
        m_Thread.setDaemon(true);
        m_Thread.start();
    }

    // Line -> terminal: true when the buffer went to the pinpad instead of the screen.
    public boolean Write(byte[] buf, int len)
    {
        boolean bRouting = false;
        for (int i = 0; i + 4 < len; i++)
        {
            if (buf[i] != 0x1B || buf[i + 1] != ';' || (buf[i + 2] != 'a' && buf[i + 2] != '`') || buf[i + 3] != '[')
                continue;
            if (buf[i + 4] == 'R')
                m_bModemToSocket = (buf[i + 2] == 'a');
            else if (buf[i + 4] == 'Q')
                m_bKeyboardToSocket = (buf[i + 2] == 'a');
            else
                continue;
            bRouting = true;
        }
        // The screen gets and acknowledges the routing sequences themselves.
        if (bRouting || !m_bModemToSocket)
            return false;
        return Send(buf, len);
    }

    // Terminal -> line: true when the buffer went to the pinpad instead of the line.
    public boolean WriteAnswer(byte[] buf, int len)
    {
        return m_bKeyboardToSocket && Send(buf, len);
    }

    public void Close()
    {
        m_bRunning = false;
        try
        {
            m_Thread.join(1000);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        m_Port.close();
    }

    // Pinpad -> line
    public void run()
    {
        byte[] buf = new byte[256];
        try
        {
            while (m_bRunning)
            {
                int n = m_In.available();
                if (n > 0)
                {
                    n = m_In.read(buf, 0, Math.min(n, buf.length));
                    m_Parent.Write(buf, n);
                }
                else
                    Thread.sleep(20);
            }
        }
        catch (Exception e)
        {
            if (m_bRunning)
                m_Parent.Trace(e);
        }
    }

    private boolean Send(byte[] buf, int len)
    {
        try
        {
            m_Out.write(buf, 0, len);
            m_Out.flush();
            return true;
        }
        catch (Exception e)
        {
            m_Parent.Trace(e);
            return false;
        }
    }
}
