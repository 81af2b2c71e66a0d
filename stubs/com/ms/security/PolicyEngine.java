// Stand-in for the Microsoft browser VM's permission grant; a plain JVM needs none, so it does
// nothing.
package com.ms.security;

public class PolicyEngine
{
    public static void assertPermission(PermissionID id)
    {
    }
}
