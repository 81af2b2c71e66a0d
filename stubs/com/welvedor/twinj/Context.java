// Stand-in for the host framework's scripting context; the terminal only creates one.
package com.welvedor.twinj;

public class Context
{
}
