// Stand-in for the host framework's browser detection: which browser's Java runs the applet,
// told from the java.vendor property.
package com.welvedor.util;

public class BrowserDetect
{
    private static String vendor()
    {
        return System.getProperty("java.vendor", "").toLowerCase();
    }

    public static boolean isNetscape()
    {
        return vendor().contains("netscape");
    }

    public static boolean isIE()
    {
        return vendor().contains("microsoft");
    }
}
