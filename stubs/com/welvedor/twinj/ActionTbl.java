// Stand-in for the host framework's keyboard action entry: an action name, its standard key
// and the key the user mapped to it (0: none).
package com.welvedor.twinj;

public class ActionTbl
{
    public String m_ActionName;
    public int m_StdKeyCode;
    public boolean m_StdKeyShft, m_StdKeyCtrl, m_StdKeyAlt;
    public int m_MdfKeyCode;
    public boolean m_MdfKeyShft, m_MdfKeyCtrl, m_MdfKeyAlt;

    public ActionTbl(String name, int stdCode, boolean stdShift, boolean stdCtrl, boolean stdAlt,
                     int mdfCode, boolean mdfShift, boolean mdfCtrl, boolean mdfAlt)
    {
        m_ActionName = name;
        m_StdKeyCode = stdCode;
        m_StdKeyShft = stdShift;
        m_StdKeyCtrl = stdCtrl;
        m_StdKeyAlt = stdAlt;
        m_MdfKeyCode = mdfCode;
        m_MdfKeyShft = mdfShift;
        m_MdfKeyCtrl = mdfCtrl;
        m_MdfKeyAlt = mdfAlt;
    }
}
