// Stand-in for the host applet that loads the terminal plug-in, and the program's start.
// It reads its settings from a properties file, shows the terminal in a window, feeds it what a
// TCP connection (or a replay file) delivers and sends what the terminal writes. The host's hot
// spots, capture file and status bar are no-op stand-ins; learn mode is off.
package com.welvedor.twinj;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Properties;

public class Javelin extends Panel
{
    public GTerminal m_Term;
    public int CaretShape;
    public String ReplayFile;
    public String RawPrinter;
    public String m_pinpadPort;
    public boolean m_3622 = false;
    public boolean m_bPrinting = false;
    public boolean m_bInvert = false;
    public HotSpots m_HotSpot = new HotSpots();
    public CaptureFile m_CaptFile = new CaptureFile();
    public StatusBar m_Status = new StatusBar();
    public Learn m_Learn = null;

    private final Properties m_Props;
    private Socket m_Socket;

    public static class HotSpots
    {
        public void paintHspts(GTerminal term, Rectangle rc) {}
    }

    public static class CaptureFile
    {
        public void CaptureFrame() {}
        public void CloseWindow() {}
    }

    public static class StatusBar
    {
        public void WriteStatus(int line, int column) {}
    }

    public interface Learn
    {
        void LearnKey(KeyEvent e);
        void LearnChars(byte[] buf, int len);
        void LearnAction(String action);
    }

    public Javelin(Properties props)
    {
        super(new BorderLayout());
        m_Props = props;
        CaretShape = Integer.parseInt(props.getProperty("CaretShape", "0"));
        ReplayFile = props.getProperty("ReplayFile");
        RawPrinter = props.getProperty("RawPrinter");
        m_pinpadPort = props.getProperty("PinpadPort");
    }

    public static void main(String[] args) throws Exception
    {
        Properties props = new Properties();
        if (args.length > 0)
            try (InputStream in = new FileInputStream(args[0]))
            {
                props.load(in);
            }
        Javelin javelin = new Javelin(props);
        Frame frame = new Frame("Javelin");
        frame.add(javelin);
        frame.setSize(640, 500);
        frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                System.exit(0);
            }
        });
        EventQueue.invokeAndWait(() ->
        {
            javelin.LoadTerminal();
            frame.setVisible(true);
            javelin.m_Term.GetComponent().requestFocus();
        });
        if (javelin.ReplayFile != null)
            javelin.Replay();
        if (props.getProperty("Host") != null)
            javelin.connect();
    }

    // Makes the terminal named by the property Term and hands it this host and the properties.
    public void LoadTerminal()
    {
        try
        {
            m_Term = (GTerminal) Class.forName(m_Props.getProperty("Term", "com.welvedor.vdx.GenTerm"))
                                      .getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
        m_Term.setParent(this);
        m_Term.setTerminalProperties(m_Props);
    }

    // Shows the file ReplayFile as if the line had sent it.
    public void Replay() throws Exception
    {
        m_Term.SetbReadFromFile(true);
        while (m_Term.GetbReadFromFile())
            EventQueue.invokeAndWait(() -> m_Term.ReadFromFile());
    }

    public synchronized void connect()
    {
        try
        {
            m_Socket = new Socket(m_Props.getProperty("Host"), Integer.parseInt(m_Props.getProperty("Port", "23")));
        }
        catch (IOException | RuntimeException e)
        {
            Trace(e);
            return;
        }
        m_Term.SetfCommOpCl(true);
        m_Term.SetfCarrier(true);
        EventQueue.invokeLater(() -> m_Term.resetFirstLine());
        Socket socket = m_Socket;
        Thread reader = new Thread(() ->
        {
            byte[] buf = new byte[1024];
            try
            {
                InputStream in = socket.getInputStream();
                int n;
                while ((n = in.read(buf)) > 0)
                {
                    byte[] chunk = Arrays.copyOf(buf, n);
                    EventQueue.invokeAndWait(() -> m_Term.EmulateBuf(chunk, chunk.length));
                }
            }
            catch (Exception e)
            {
                // closed
            }
            disconnect();
        }, "Javelin reader");
        reader.setDaemon(true);
        reader.start();
    }

    public synchronized void disconnect()
    {
        if (m_Socket == null)
            return;
        try
        {
            m_Socket.close();
        }
        catch (IOException e)
        {
            Trace(e);
        }
        m_Socket = null;
        m_Term.SetfCommOpCl(false);
        m_Term.SetfCarrier(false);
        EventQueue.invokeLater(() -> m_Term.resetFirstLine());
    }

    public synchronized void Write(byte[] buf, int len)
    {
        if (m_Socket != null)
        {
            try
            {
                OutputStream out = m_Socket.getOutputStream();
                out.write(buf, 0, len);
                out.flush();
                return;
            }
            catch (IOException e)
            {
                Trace(e);
            }
        }
        StringBuilder sb = new StringBuilder("Write (not connected):");
        for (int i = 0; i < len; i++)
            sb.append(String.format(" %02X", buf[i]));
        Trace(sb.toString());
    }

    public String getProperty(String name)
    {
        return m_Props.getProperty(name);
    }

    public void SetClientSetting(String setting)
    {
        int i = setting.indexOf('=');
        if (i != -1)
            m_Props.setProperty(setting.substring(0, i), setting.substring(i + 1));
    }

    public void Trace(String msg)
    {
        System.err.println(msg);
    }

    public void Trace(Throwable e)
    {
        System.err.println(e);
    }

    public boolean IsStandAlone()
    {
        return true;
    }

    public boolean getDisabledKeyboard()
    {
        return Boolean.parseBoolean(m_Props.getProperty("DisabledKeyboard"));
    }

    public void fireConnectToUrl(String url)
    {
        Trace("ConnectToUrl " + url);
    }

    public String getServiceCode()
    {
        return m_Props.getProperty("ServiceCode", "");
    }

    public void KEnvoi()
    {
        m_Term.DoAction("KEnvoi");
    }
}
