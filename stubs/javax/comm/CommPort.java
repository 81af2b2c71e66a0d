// Stand-in for the Java Communications API's open port: the device file opened for reading
// and writing.
package javax.comm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class CommPort
{
    private final RandomAccessFile m_File;

    CommPort(File device) throws IOException
    {
        m_File = new RandomAccessFile(device, "rw");
    }

    public InputStream getInputStream() throws IOException
    {
        return new FileInputStream(m_File.getFD());
    }

    public OutputStream getOutputStream() throws IOException
    {
        return new FileOutputStream(m_File.getFD());
    }

    public void close()
    {
        try
        {
            m_File.close();
        }
        catch (IOException e)
        {
            // already closed
        }
    }
}
