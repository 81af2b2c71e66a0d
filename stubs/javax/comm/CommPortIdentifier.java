// Stand-in for the Java Communications API (javax.comm), which no registry serves: a port is
// named by its device file (a serial device, one end of a pty pair made by socat, or a FIFO).
package javax.comm;

import java.io.File;
import java.io.IOException;

public class CommPortIdentifier
{
    private final File m_Device;

    private CommPortIdentifier(File device)
    {
        m_Device = device;
    }

    public static CommPortIdentifier getPortIdentifier(String portName) throws NoSuchPortException
    {
        File device = new File(portName);
        if (!device.exists())
            throw new NoSuchPortException(portName);
        return new CommPortIdentifier(device);
    }

    public CommPort open(String appName, int timeout) throws PortInUseException
    {
        try
        {
            return new CommPort(m_Device);
        }
        catch (IOException e)
        {
            throw new PortInUseException(m_Device + ": " + e.getMessage());
        }
    }
}
