// Stand-in for the host framework's configurable key: the bytes one key sends.
package com.welvedor.twinj;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ConfKeys
{
    public byte[] keyStr;
    public int len;

    public ConfKeys(Byte... keys)
    {
        keyStr = new byte[keys.length];
        for (int i = 0; i < keys.length; i++)
            keyStr[i] = keys[i];
        len = keyStr.length;
    }

    // The bytes of a property value; "null" stays "null", which the terminal reads as unset.
    public ConfKeys(String keys)
    {
        keyStr = keys.getBytes(StandardCharsets.ISO_8859_1);
        len = keyStr.length;
    }

    public void AddKey(byte key)
    {
        keyStr = Arrays.copyOf(keyStr, len + 1);
        keyStr[len++] = key;
    }

    public void ClearKeys()
    {
        keyStr = new byte[0];
        len = 0;
    }
}
