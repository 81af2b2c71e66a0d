// Stand-in for the host framework's text caret: an XOR block drawn through the terminal's
// Graphics, as a full cell, an underline (width 0) or a vertical bar (height 0).
package com.welvedor.twinj;

import java.awt.Color;
import java.awt.Graphics;

public class Caret
{
    private final GTerminal m_Term;
    private int m_CellWidth, m_CellHeight;
    private int m_Width, m_Height;
    private int m_X, m_Y;
    private boolean m_bShown = false;

    public Caret(GTerminal term, int w, int h)
    {
        m_Term = term;
        m_CellWidth = m_Width = w;
        m_CellHeight = m_Height = h;
    }

    public void resize(int w, int h)
    {
        boolean bShown = m_bShown;
        hide();
        if (w != 0)
            m_CellWidth = w;
        if (h != 0)
            m_CellHeight = h;
        m_Width = (w == 0) ? m_CellWidth : (h == 0) ? 2 : w;
        m_Height = (h == 0) ? m_CellHeight : (w == 0) ? 2 : h;
        if (bShown)
            show();
    }

    public void setPos(int x, int y)
    {
        boolean bShown = m_bShown;
        hide();
        m_X = x;
        m_Y = y;
        if (bShown)
            show();
    }

    public void show()
    {
        if (!m_bShown)
            m_bShown = xor();
    }

    public void hide()
    {
        if (m_bShown)
        {
            xor();
            m_bShown = false;
        }
    }

    // Forgets the drawn block, after the screen under it was repainted.
    public void init()
    {
        m_bShown = false;
    }

    public void stop()
    {
        hide();
    }

    private boolean xor()
    {
        Graphics g = m_Term.getGraphics();
        if (g == null)
            return false;
        g.setXORMode(Color.black);
        g.setColor(Color.white);
        g.fillRect(m_X, m_Y + m_CellHeight - m_Height, m_Width, m_Height);
        g.dispose();
        return true;
    }
}
