package com.welvedor.vdx;

import com.welvedor.twinj.Javelin;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/** The program as its start joins it: a Javelin host with its GenTerm, connected to a line here. */
final class Host implements AutoCloseable
{
    final Javelin javelin;
    final GenTerm term;
    private final ServerSocket server;
    private final Socket line;
    private final InputStream fromTerm;
    private long when = 1;

    /** props: name=value pairs handed to the host as its properties file would. */
    Host(String... props) throws Exception
    {
        server = new ServerSocket(0);
        Properties p = new Properties();
        p.setProperty("Host", "localhost");
        p.setProperty("Port", String.valueOf(server.getLocalPort()));
        for (String prop : props)
            p.setProperty(prop.substring(0, prop.indexOf('=')), prop.substring(prop.indexOf('=') + 1));
        javelin = new Javelin(p);
        javelin.LoadTerminal();
        term = (GenTerm) javelin.m_Term;
        javelin.connect();
        EventQueue.invokeAndWait(() -> {});     // the status row redrawn on connect
        line = server.accept();
        fromTerm = line.getInputStream();
    }

    static byte[] bytes(String s)
    {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    /** What the line delivers, as the host hands it to the terminal. */
    int feed(String s)
    {
        byte[] b = bytes(s);
        return term.EmulateBuf(b, b.length);
    }

    /** What the server sends, through the host's reader. */
    void send(String s) throws IOException
    {
        line.getOutputStream().write(bytes(s));
    }

    /** What the terminal wrote to the line since the last call. */
    String sent(int quietMillis) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        line.setSoTimeout(quietMillis);
        byte[] buf = new byte[512];
        try
        {
            int n;
            while ((n = fromTerm.read(buf)) > 0)
                out.write(buf, 0, n);
        }
        catch (SocketTimeoutException e)
        {
            // quiet: all is read
        }
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    String sent() throws IOException
    {
        return sent(100);
    }

    void press(int keyCode, char keyChar, int modifiers)
    {
        term.keyPressed(new KeyEvent(term.GetComponent(), KeyEvent.KEY_PRESSED, when++, modifiers, keyCode, keyChar));
    }

    void press(int keyCode)
    {
        press(keyCode, KeyEvent.CHAR_UNDEFINED, 0);
    }

    /** A mouse click on a cell of the screen shown. */
    void click(int row, int col, int count)
    {
        int x = col * term.GetChrWidth() + 1, y = row * term.GetChrHeight() + 1;
        term.GetComponent().dispatchEvent(new MouseEvent(term.GetComponent(), MouseEvent.MOUSE_CLICKED, when++, 0, x, y, count, false));
    }

    String row(int r)
    {
        return term.LPeek(r, 0, term.GetComponent() == term.m_Term ? 40 : 80);
    }

    public void close()
    {
        javelin.disconnect();
        try
        {
            line.close();
            server.close();
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
