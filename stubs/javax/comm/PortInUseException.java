// Stand-in for the Java Communications API's error for a port that cannot be opened.
package javax.comm;

public class PortInUseException extends Exception
{
    public PortInUseException(String message)
    {
        super(message);
    }
}
