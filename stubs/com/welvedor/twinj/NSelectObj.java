// Stand-in for the host framework's mouse selection on the terminal screen: a click hands the
// word under the mouse to the terminal (MatchKey), a drag selects a rectangle of cells, and
// "Copier"/"Coller" copy the selection to and paste text from the clipboard.
package com.welvedor.twinj;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.nio.charset.StandardCharsets;

public class NSelectObj implements MouseListener, MouseMotionListener, KeyListener, ActionListener
{
    private final GTerminal m_Term;
    private long m_ClickTime = 0;
    private long m_ClickID = 0;
    private int m_StartCol, m_StartLine;
    private Rectangle m_Rect = null;        // selected cells
    private boolean m_bDrawn = false;

    public NSelectObj(GTerminal term)
    {
        m_Term = term;
        Component c = term.GetComponent();
        c.addMouseListener(this);
        c.addMouseMotionListener(this);
        c.addKeyListener(this);
    }

    public long getClickTime()
    {
        return m_ClickTime;
    }

    public long getClickID()
    {
        return m_ClickID;
    }

    public boolean IsRectCreated()
    {
        return m_Rect != null;
    }

    public Rectangle GetSelectedRect()
    {
        return m_Rect;
    }

    public void mouseClicked(MouseEvent e)
    {
        m_ClickTime = e.getWhen();
        m_ClickID++;
        m_Term.MatchKey(e.getX(), e.getY(), e.getClickCount() > 1);
    }

    public void mousePressed(MouseEvent e)
    {
        cleanUp();
        m_StartCol = e.getX() / Math.max(1, m_Term.GetChrWidth());
        m_StartLine = e.getY() / Math.max(1, m_Term.GetChrHeight());
    }

    public void mouseDragged(MouseEvent e)
    {
        int col = e.getX() / Math.max(1, m_Term.GetChrWidth());
        int line = e.getY() / Math.max(1, m_Term.GetChrHeight());
        erase();
        m_Rect = new Rectangle(Math.min(col, m_StartCol), Math.min(line, m_StartLine),
                               Math.abs(col - m_StartCol) + 1, Math.abs(line - m_StartLine) + 1);
        m_bDrawn = fill(m_Term.getGraphics());
    }

    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mouseMoved(MouseEvent e) {}
    public void keyPressed(KeyEvent e) {}
    public void keyReleased(KeyEvent e) {}
    public void keyTyped(KeyEvent e) {}

    // Draws the selection again after the screen was repainted under it.
    public void paint(CDC dc)
    {
        if (m_Rect != null && dc.m_hDC != null)
        {
            fill(dc.m_hDC.create());
            m_bDrawn = true;
        }
    }

    public void cleanUp()
    {
        erase();
        m_Rect = null;
    }

    public void actionPerformed(ActionEvent e)
    {
        try
        {
            Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
            if ("Copier".equals(e.getActionCommand()) && m_Rect != null)
            {
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < m_Rect.height; i++)
                    text.append(m_Term.LPeek(m_Rect.y + i, m_Rect.x, m_Rect.width)).append('\n');
                clip.setContents(new StringSelection(text.toString()), null);
            }
            else if ("Coller".equals(e.getActionCommand()))
            {
                byte[] buf = ((String) clip.getData(DataFlavor.stringFlavor)).getBytes(StandardCharsets.ISO_8859_1);
                m_Term.Write(buf, buf.length);
            }
        }
        catch (Exception ex)
        {
            // no clipboard (headless) or no text on it
        }
    }

    private void erase()
    {
        if (m_Rect != null && m_bDrawn)
            fill(m_Term.getGraphics());
        m_bDrawn = false;
    }

    private boolean fill(java.awt.Graphics g)
    {
        if (g == null)
            return false;
        int w = m_Term.GetChrWidth(), h = m_Term.GetChrHeight();
        g.setXORMode(Color.black);
        g.setColor(Color.white);
        g.fillRect(m_Rect.x * w, m_Rect.y * h, m_Rect.width * w, m_Rect.height * h);
        g.dispose();
        return true;
    }
}
