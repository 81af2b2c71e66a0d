// Stand-in for the Java Communications API's error for a port that does not exist.
package javax.comm;

public class NoSuchPortException extends Exception
{
    public NoSuchPortException(String portName)
    {
        super(portName);
    }
}
