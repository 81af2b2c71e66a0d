/*
 * Runs a Host on a line, where a served page must reach the screen and a typed key must go back,
 * and on replay files, whose last bytes must reach the screen.
 */
package com.welvedor.vdx;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The host's start: the line connected through its reader, and a replay file. */
class StartTest
{
    @Test
    void serverPageIsShownAndTypedKeysAreSent() throws Exception
    {
        try (Host h = new Host())
        {
            h.send("\014\037\102\101Served");
            // The page is not on screen at once, so row 2 is polled up to 100 times 20 ms apart,
            // about two seconds, before the assert.
            for (int i = 0; i < 100 && !"Served".equals(h.term.LPeek(2, 0, 6)); i++)
                Thread.sleep(20);
            assertEquals("Served", h.term.LPeek(2, 0, 6));
            h.press(KeyEvent.VK_K, 'k', 0);
            assertEquals("k", h.sent());
        }
    }

    @Test
    void replayFileIsShownToItsEnd(@TempDir Path dir) throws Exception
    {
        Path replay = dir.resolve("page.vdt");
        // Ninety digits from row 2, column 0 fill rows 2 and 3 and ten cells of row 4, so END
        // lands on row 4 at column 10.
        Files.write(replay, Host.bytes("\014\037\102\101" + "0123456789".repeat(9) + "END"));
        try (Host h = new Host("ReplayFile=" + replay))
        {
            h.javelin.Replay();
            assertEquals("0123456789", h.term.LPeek(4, 0, 10));
            assertEquals("END", h.term.LPeek(4, 10, 3));
            assertFalse(h.term.GetbReadFromFile());
        }
        Files.write(replay, Host.bytes("\033:2}\033[?3h\033[2;1H" + "0123456789".repeat(12) + "END"));
        try (Host h = new Host("ReplayFile=" + replay))
        {
            h.javelin.Replay();                      // goes on past the switch, in 132 columns
            assertEquals("END", h.term.LPeek(2, 120, 3));
        }
    }
}
