// Stand-in for the host framework's euro converter; the terminal only holds a reference.
package com.welvedor.twinj;

public class Euro
{
}
