// Stand-in for the host framework's terminal base class: the panel type that the host
// (Javelin) loads, and the calls that the host and the other stand-ins make on it.
package com.welvedor.twinj;

import java.awt.Component;
import java.awt.Panel;
import java.util.Properties;

public abstract class GTerminal extends Panel
{
    public boolean bIsWinCE = false;
    protected Javelin m_Parent;

    public void setParent(Component Parent)
    {
        m_Parent = (Javelin) Parent;
    }

    public void createCompleteBackgroundImage()
    {
    }

    public abstract int EmulateBuf(byte[] buf, int len);
    public abstract void SwitchTo40(byte[] buf, int len);
    public abstract void SwitchTo80(byte[] buf, int len);
    public abstract void MatchKey(int x, int y, boolean bDblClick);
    public abstract Component GetComponent();
    public abstract String LPeek(int Line, int Column, int Len);
    public abstract short GetChrWidth();
    public abstract short GetChrHeight();
    public abstract void Write(byte[] buf, int len);
    public abstract void DoAction(String ActionName);
    public abstract void setTerminalProperties(Properties prop);
    public abstract void SetfCommOpCl(boolean bValue);
    public abstract void SetfCarrier(boolean bValue);
    public abstract void SetbReadFromFile(boolean bValue);
    public abstract boolean GetbReadFromFile();
    public abstract void ReadFromFile();
    public abstract void resetFirstLine();
}
