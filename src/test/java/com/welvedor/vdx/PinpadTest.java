/*
 * Runs the card reader against a real serial line: socat joins two ptys, the terminal opens one as
 * LecamPort, and the test reads and writes the other as the pinpad. The tests check that the PRO3
 * routing sequences are acknowledged on the line and that bytes then flow to the pinpad instead of
 * the screen or the line, and back from it.
 */
package com.welvedor.vdx;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The card reader on one end of a pty pair made by socat; the test is the pinpad on the other. */
class PinpadTest
{
    @TempDir
    Path dir;
    Process socat;
    RandomAccessFile pinpad;
    FileInputStream pinpadIn;

    @BeforeEach
    void ptyPair() throws Exception
    {
        // raw and echo=0 pass bytes through unchanged and without echo in either direction.
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + dir.resolve("port"),
                                   "pty,raw,echo=0,link=" + dir.resolve("pinpad")).start();
        // The links appear only once socat has made both ptys, so setup waits for them, at most
        // 100 times 20 ms.
        for (int i = 0; i < 100 && !(Files.exists(dir.resolve("port")) && Files.exists(dir.resolve("pinpad"))); i++)
            Thread.sleep(20);
        pinpad = new RandomAccessFile(dir.resolve("pinpad").toFile(), "rw");
        pinpadIn = new FileInputStream(pinpad.getFD());
    }

    @AfterEach
    void close() throws Exception
    {
        pinpad.close();
        socat.destroy();
    }

    /** What the terminal sent to the pinpad. */
    String received() throws Exception
    {
        // The sleep gives the writer time to deliver; when nothing arrived, available() is 0 and
        // the result is an empty string, as the tests expect when nothing was routed.
        Thread.sleep(150);
        byte[] buf = new byte[pinpadIn.available()];
        pinpadIn.read(buf);
        return new String(buf, StandardCharsets.ISO_8859_1);
    }

    /**
     * After the on sequence the screen answers ESC ; c [ O and the line's bytes reach the pinpad
     * without being shown; after the off sequence it answers with K and the screen shows the
     * line's bytes again.
     */
    @Test
    void lineIsRoutedToThePinpadBetweenTheSequences() throws Exception
    {
        try (Host h = MixedScreenTest.mixed("LecamPort=" + dir.resolve("port")))
        {
            h.feed("\033;a[R");
            assertEquals("\033;c[O", h.sent());
            h.feed("\033[3;1HCARD");
            assertEquals("\033[3;1HCARD", received());
            assertEquals("    ", h.term.LPeek(3, 0, 4));
            h.feed("\033;`[R");
            assertEquals("\033;c[K", h.sent());
            h.feed("\033[3;1HSHOWN");
            assertEquals("SHOWN", h.term.LPeek(3, 0, 5));
            assertEquals("", received());
        }
    }

    /**
     * With keyboard routing on, the terminal's own writes go to the pinpad and not to the line,
     * while the pinpad's answer reaches the line through the reader thread, hence the longer wait.
     */
    @Test
    void terminalWritesGoToThePinpadAndItsAnswersToTheLine() throws Exception
    {
        try (Host h = MixedScreenTest.mixed("LecamPort=" + dir.resolve("port")))
        {
            h.feed("\033;a[Q");
            assertEquals("\033;c[O", h.sent());
            h.term.Write(Host.bytes("1234"), 4);
            assertEquals("1234", received());
            assertEquals("", h.sent());
            pinpad.write(Host.bytes("OK"));
            assertEquals("OK", h.sent(500));
        }
    }

    /**
     * A missing device is traced as NoSuchPortException and does not stop the host. With none, no
     * port is opened, the routing sequences are still answered, the page shows the line's bytes,
     * and the terminal's writes go to the line.
     */
    @Test
    void unknownPortIsTracedAndNoneMakesNone() throws Exception
    {
        assertTrue(MixedScreenTest.traced(() -> host("LecamPort=" + dir.resolve("nothing")).close()).contains("NoSuchPortException"));
        Host[] h = new Host[1];
        assertEquals("", MixedScreenTest.traced(() -> h[0] = host("LecamPort=none")));
        try (Host none = h[0])
        {
            none.feed("\033;a[R\033;a[Q\037\102\101shown");
            assertEquals("shown", none.term.LPeek(2, 0, 5));
            none.term.Write(Host.bytes("1234"), 4);
            assertEquals("\033;c[O\033;c[O1234", none.sent());
        }
    }

    /**
     * Wraps the checked exception from Host so the call fits in a Runnable for traced.
     */
    static Host host(String prop)
    {
        try
        {
            return new Host(prop);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }
}
