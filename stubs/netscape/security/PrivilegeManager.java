// Stand-in for the Netscape browser VM's privilege grant; a plain JVM needs none, so it does
// nothing.
package netscape.security;

public class PrivilegeManager
{
    public static void enablePrivilege(String privilege)
    {
    }
}
