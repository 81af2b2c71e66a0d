// Stand-in for the host framework's screen cell: the character byte and its attribute.
package com.welvedor.twinj;

public class Plot
{
    public byte Car;
    public char Att;
}
