// Stand-in for the Microsoft browser VM's permission names.
package com.ms.security;

public class PermissionID
{
    public static final PermissionID FILEIO = new PermissionID();
}
