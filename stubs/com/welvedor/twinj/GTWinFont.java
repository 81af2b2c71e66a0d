// Stand-in for the host framework's terminal font: a monospaced font scaled to fill one cell.
package com.welvedor.twinj;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.AffineTransform;

public class GTWinFont
{
    private Font m_Font;
    private int m_Width, m_Height, m_Ascent;

    public Font GetFont(Graphics g, int width, int height)
    {
        if (m_Font == null || width != m_Width || height != m_Height)
        {
            Font base = new Font(Font.MONOSPACED, Font.PLAIN, height);
            FontMetrics fm = g.getFontMetrics(base);
            double sx = (double) width / Math.max(1, fm.charWidth('M'));
            double sy = (double) height / Math.max(1, fm.getAscent() + fm.getDescent());
            m_Font = base.deriveFont(AffineTransform.getScaleInstance(sx, sy));
            m_Ascent = (int) Math.round(fm.getAscent() * sy);
            m_Width = width;
            m_Height = height;
        }
        return m_Font;
    }

    // Baseline offset from the cell top of the last font returned.
    public int GetAscent()
    {
        return m_Ascent;
    }
}
