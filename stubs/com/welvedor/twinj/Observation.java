// Stand-in for the host framework's wait-at observation of a script: a text expected at a
// place on the screen.
package com.welvedor.twinj;

public class Observation
{
    private final int m_Line;
    private final int m_Col;
    private final String m_Text;

    public Observation(int line, int col, String text)
    {
        m_Line = line;
        m_Col = col;
        m_Text = text;
    }

    public boolean CheckWaitAt(GTerminal term)
    {
        return m_Text.equals(term.LPeek(m_Line, m_Col, m_Text.length()));
    }
}
