// Stand-in for the host framework's terminal font: a monospaced font scaled to fill one cell.
package com.welvedor.twinj;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.util.HashMap;
import java.util.Map;

public class GTWinFont
{
    private record Scaled(Font font, int ascent) {}

    // One font a cell size: a page mixes normal, double width, height and size.
    private final Map<Dimension, Scaled> m_Fonts = new HashMap<>();
    private Scaled m_Last;

    public Font GetFont(Graphics g, int width, int height)
    {
        m_Last = m_Fonts.computeIfAbsent(new Dimension(width, height), size ->
        {
            Font base = new Font(Font.MONOSPACED, Font.PLAIN, height);
            FontMetrics fm = g.getFontMetrics(base);
            double sx = (double) width / Math.max(1, fm.charWidth('M'));
            double sy = (double) height / Math.max(1, fm.getAscent() + fm.getDescent());
            return new Scaled(base.deriveFont(AffineTransform.getScaleInstance(sx, sy)), (int) Math.round(fm.getAscent() * sy));
        });
        return m_Last.font();
    }

    // Baseline offset from the cell top of the last font returned.
    public int GetAscent()
    {
        return m_Last.ascent();
    }
}
