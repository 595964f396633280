/*
 * Runs the crash report sender over a temporary folder with a fake report client, waiting up to
 * ten seconds on what startSendThread returns. The first case expects each non-empty ".stacktrace"
 * file to be sent and removed, empty ones to be removed unsent, and other files to be kept. The
 * second expects a file whose sending fails to remain.
 */
package app.crashreport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CrashReportSenderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File write(String name, String content) throws IOException {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void sendsEachStackTraceOfTheDirectoryThenDeletesIt() throws Exception {
        File trace = write("1.stacktrace", "boom");
        File empty = write("2.stacktrace", "");
        File other = write("notes.txt", "keep");
        List<String> sent = new ArrayList<>();
        // Records each upload as "id:content", so one string checks both the id given to
        // startSendThread and the file's text.
        ReportClient client = (id, content) -> sent.add(id + ":" + new String(content, StandardCharsets.UTF_8));

        // await must return true, meaning the run finished within ten seconds, before the file
        // checks run.
        assertTrue(CrashReportSender.startSendThread(client, "uuid-1", folder.getRoot().getPath(), "mm")
                .await(10, TimeUnit.SECONDS));

        assertEquals(1, sent.size());
        assertEquals("uuid-1:boom", sent.get(0));
        assertFalse(trace.exists());
        // The empty trace is expected to be gone even though nothing was sent for it.
        assertFalse(empty.exists());
        assertTrue(other.exists());
        // The static in-progress flag is expected to be false again once the run completes.
        assertFalse(CrashReportSender.sendInProgress);
    }

    @Test
    public void aReportThatFailsToSendStaysForLater() throws Exception {
        File trace = write("1.stacktrace", "boom");
        ReportClient failing = (id, content) -> {
            // A client that always throws stands for a device with no network.
            throw new IOException("offline");
        };

        assertTrue(CrashReportSender.startSendThread(failing, "uuid-1", folder.getRoot().getPath(), "mm")
                .await(10, TimeUnit.SECONDS));

        assertTrue(trace.exists());
    }
}
