// Stand-in for the host framework's font of the VT screens.
package com.welvedor.twinj;

public class TWinFontVT extends GTWinFont
{
}
