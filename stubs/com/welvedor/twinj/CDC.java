// Stand-in for the host framework's device context: the drawing calls of the terminal screens on
// an AWT Graphics, with cell-sized text output. With a null Graphics (a panel not on screen)
// every drawing call does nothing, so emulation also runs headless.
package com.welvedor.twinj;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

public class CDC
{
    // Bits of a mosaic char: left then right, top to bottom
    private static final int[] MOSAIC_BITS = {0x01, 0x02, 0x04, 0x08, 0x10, 0x40};

    public Graphics m_hDC;
    public short m_ChrWidth;
    public short m_ChrHeight;
    public int m_OffsetX = 0;
    public int m_OffsetY = 0;

    private final GTWinFont m_Font;
    private int m_TextColor = 0xffffffff;
    private int m_BkColor = 0xff000000;
    private boolean m_bOpaque = true;
    private boolean m_bDoubleWidth, m_bDoubleHeight, m_bUnderline, m_bMosaic;

    public CDC(Graphics g, GTWinFont font, short chrWidth, short chrHeight, GTerminal term)
    {
        m_hDC = g;
        m_Font = font;
        m_ChrWidth = chrWidth;
        m_ChrHeight = chrHeight;
    }

    public void SetTextColor(int color)
    {
        m_TextColor = color;
    }

    public void SetBkColor(int color)
    {
        m_BkColor = color;
    }

    public int GetBkColor()
    {
        return m_BkColor;
    }

    // true: opaque, the cell background is filled before the char is drawn
    public void SetBkMode(boolean bOpaque)
    {
        m_bOpaque = bOpaque;
    }

    public void SetFontSize(boolean doubleWidth, boolean doubleHeight, boolean underline)
    {
        m_bDoubleWidth = doubleWidth;
        m_bDoubleHeight = doubleHeight;
        m_bUnderline = underline;
    }

    // Videotex G1: chars 0x20-0x3F and 0x60-0x7F are drawn as 2x3 mosaic blocks
    public void SetMosaic(boolean bMosaic)
    {
        m_bMosaic = bMosaic;
    }

    public void TextOut(Component c, int x, int y, char[] str, int n)
    {
        if (m_hDC == null)
            return;
        int w = m_ChrWidth * (m_bDoubleWidth ? 2 : 1);
        int h = m_ChrHeight * (m_bDoubleHeight ? 2 : 1);
        m_hDC.setFont(m_Font.GetFont(m_hDC, w, h));
        for (int i = 0; i < n; i++)
        {
            int ch = str[i] & 0xFF;
            int cx = x + m_OffsetX + i * w;
            int cy = y + m_OffsetY;
            if (m_bOpaque)
            {
                m_hDC.setColor(new Color(m_BkColor, true));
                m_hDC.fillRect(cx, cy, w, h);
            }
            m_hDC.setColor(new Color(m_TextColor, true));
            if (m_bMosaic && (ch & 0x60) != 0x40 && ch >= 0x20 && ch < 0x80)
            {
                for (int b = 0; b < 6; b++)
                {
                    if ((ch & MOSAIC_BITS[b]) == 0)
                        continue;
                    int bx = cx + (b % 2) * w / 2;
                    int by = cy + (b / 2) * h / 3;
                    m_hDC.fillRect(bx, by, cx + ((b % 2) + 1) * w / 2 - bx, cy + (b / 2 + 1) * h / 3 - by);
                }
            }
            else if (ch >= 0x20)
                m_hDC.drawString(String.valueOf((char) ch), cx, cy + m_Font.GetAscent());
            if (m_bUnderline)
                m_hDC.fillRect(cx, cy + h - 1, w, 1);
        }
    }

    public void setColor(Color color)
    {
        if (m_hDC != null)
            m_hDC.setColor(color);
    }

    public void fillRect(int x, int y, int w, int h)
    {
        if (m_hDC != null)
            m_hDC.fillRect(x + m_OffsetX, y + m_OffsetY, w, h);
    }

    public void copyArea(int x, int y, int w, int h, int dx, int dy)
    {
        if (m_hDC != null)
            m_hDC.copyArea(x + m_OffsetX, y + m_OffsetY, w, h, dx, dy);
    }

    public Rectangle getClipRect()
    {
        Rectangle rc = (m_hDC == null) ? null : m_hDC.getClipBounds();
        return (rc != null) ? rc : new Rectangle(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
    }

    public void clipRect(int x, int y, int w, int h)
    {
        if (m_hDC != null)
            m_hDC.clipRect(x + m_OffsetX, y + m_OffsetY, w, h);
    }

    public void setClip(int x, int y, int w, int h)
    {
        if (m_hDC != null)
            m_hDC.setClip(x, y, w, h);
    }

    public void setXORMode(Color color)
    {
        if (m_hDC != null)
            m_hDC.setXORMode(color);
    }

    public void setPaintMode()
    {
        if (m_hDC != null)
            m_hDC.setPaintMode();
    }

    public void dispose()
    {
        if (m_hDC != null)
            m_hDC.dispose();
    }
}
