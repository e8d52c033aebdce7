/*
 * Writes small logs into a temporary home and reads them with NotificationLogReader. It checks how
 * a line splits into fields and what caption, description, details and OEM text each notification
 * id builds from them. It also checks that the UID depends on every field, so the model keeps one
 * of two identical records, and which lines both the full read and the read since a given time
 * drop.
 */
package com.altevio.utilities.notificationviewer.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.altevio.utilities.notificationviewer.utils.MessageCatalog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The log reader's rules: fields and quotes, what each notification id reads, lines it drops.
 */
public class NotificationLogReaderTest {

    private static File dir;

    @BeforeClass
    public static void setUpClass() throws Exception {
        // The home property and oem.txt must exist before any reader is built; OEM id 7 maps to
        // the support line several assertions expect. The catalog supplies the expected texts.
        dir = Files.createTempDirectory("nv-reader").toFile();
        System.setProperty("engine.standin.home", dir.getPath());
        new File(dir, "notify").mkdirs();
        Files.write(new File(dir, "notify/oem.txt").toPath(), "7=Support of vendor seven.\n".getBytes());
        MessageCatalog.init("com.altevio.utilities.notificationviewer.resources.Messages");
    }

    private static List<Notification> read(String text) throws Exception {
        // Each reading helper closes its reader in finally, even when the read throws.
        NotificationLogReader reader = new NotificationLogReader(log(text));
        try {
            return reader.readNotifications();
        }
        finally {
            reader.close();
        }
    }

    private static List<Notification> readSince(String text, long millis) throws Exception {
        NotificationLogReader reader = new NotificationLogReader(log(text));
        try {
            return reader.readNotificationsSinceTimestamp(millis);
        }
        finally {
            reader.close();
        }
    }

    private static File log(String text) throws Exception {
        // Each call writes a new temp file, so no two reads share a log.
        File f = File.createTempFile("log", ".txt", dir);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static Notification one(String line) throws Exception {
        List<Notification> list = read(line + "\n");
        assertEquals(1, list.size());
        return list.get(0);
    }

    @Test
    public void quotedFieldsKeepTheirCommas() throws Exception {
        Notification n = one("1700000000, 101 ,2, \"Linux, x86_64\" ,7,3,\"ends in 10 days, then stops\"");
        // The time field is seconds and becomes milliseconds. Spaces around fields, as in " 101 ",
        // must not stop the id from parsing, or the record would be dropped and one() would fail.
        assertEquals(1700000000000L, n.getTimestamp().getTime());
        assertEquals(2, n.getErrorLevel());
        assertEquals("The license on Linux, x86_64 is in its grace period: ends in 10 days, then stops", n.getDescription());

        // a quoted field with an inner comma first and more fields after it
        n = one("1700000000,102,3,\"a, b, c\",7,3");
        assertEquals("The license on a, b, c is disabled.", n.getDescription());
        assertEquals("Support of vendor seven.", n.getOEMInfo());

        // a quote never closed takes the rest of the line and that field is lost
        n = one("1700000000,102,3,\"Linux, x86_64,7,3");
        assertEquals("The license on (not given) is disabled.", n.getDescription());

        // a space after the closing quote, and a field that is a lone quote
        n = one("1700000000,102,3, \"Linux\" ,7,3");
        assertEquals("The license on Linux is disabled.", n.getDescription());
        assertEquals("Support of vendor seven.", n.getOEMInfo());
        assertEquals("The license on (not given) is disabled.", one("1700000000,102,3,\"").getDescription());
    }

    @Test
    public void eachIdReadsItsOwnFields() throws Exception {
        Notification n = one("1700000000,100,3,Linux,7,3,Server Engine,Workgroup Engine");
        assertEquals("License in grace period", n.getCaption());
        assertEquals("The license of Server Engine on Linux is in its grace period.", n.getDescription());
        assertTrue(n.getDetails(), n.getDetails().contains("the one of <b>Workgroup Engine</b>"));
        assertEquals("Support of vendor seven.", n.getOEMInfo());

        // missing trailing fields read as "(not given)", a missing or bad OEM id as unknown (-1)
        n = one("1700000000,100,3,Linux");
        assertTrue(n.getDetails(), n.getDetails().contains("<b>(not given)</b> on <b>Linux</b>"));
        // Record 103 with "seven" as its OEM id must get the same fallback text as record 100 with
        // no OEM id.
        assertEquals(n.getOEMInfo(), one("1700000000,103,1,Linux,seven,3").getOEMInfo());
        assertTrue(n.getOEMInfo(), n.getOEMInfo().contains("your vendor"));

        n = one("1700000000,107,2,900,1000,90");
        assertEquals("<p>900 MB of 1000 MB licensed data are in use (90 percent).</p>", n.getDetails());
        // Id 107 has no OEM field at all, so it gets no OEM text, not the vendor fallback.
        assertNull(n.getOEMInfo());

        n = one("1700000000,109,1,20,50");
        assertEquals("<p>The licensed sessions changed from 20 to 50.</p>", n.getDetails());

        n = one("1700000000,999,1,whatever");
        // An id without catalog text still yields a record, with a generic caption and details
        // naming that id.
        assertEquals("Notification", n.getCaption());
        assertEquals("<p>This viewer has no text for notification 999.</p>", n.getDetails());
    }

    @Test
    public void theUidFollowsEveryField() throws Exception {
        List<Notification> list = read("1700000000,109,1,20,50\n1700000000,109,1,20,50\n1700000000,109,1,20,51\n");
        // The first two lines are equal field by field and share a UID. The third differs only in
        // its last number, 51, and must get another.
        assertEquals(list.get(0).getUID(), list.get(1).getUID());
        assertNotEquals(list.get(0).getUID(), list.get(2).getUID());
        // the model keeps one of two identical records, newest first
        NotificationViewerModel model = new NotificationViewerModel(read(
            "1700000000,109,1,20,50\n1700000000,109,1,20,50\n1700000100,112,1,1,2\n"));
        List<Integer> ids = new ArrayList<Integer>();
        for (java.util.Iterator<Notification> it = model.iterator(); it.hasNext();) {
            ids.add(it.next().getId());
        }
        // The two equal records collapse into one, and 112, written 100 seconds later, comes ahead
        // of 109.
        assertEquals(List.of(112, 109), ids);
    }

    @Test
    public void badLinesAreDropped() throws Exception {
        String text = "\n   \n"
            + "yesterday,100,3,Linux\n"       // time not a number
            + "1700000000,high,3,Linux\n"     // id not a number
            + "1700000000,100,error,Linux\n"  // level not a number
            + "1700000000,100\n"              // too few fields
            + ",,,\n"                         // no fields at all
            + "1700000000,103,1,Linux,7,3\n"
            + "1700000100,106,3,50,50,100\n";
        List<Notification> all = read(text);
        // Of the seven lines only the 103 and 106 records survive, and 103 comes first here.
        assertEquals(2, all.size());
        assertEquals(103, all.get(0).getId());

        // the live read drops the same lines and keeps only records after the given time
        List<Notification> later = readSince(text, 1700000000000L);
        assertEquals(1, later.size());
        assertEquals(106, later.get(0).getId());
    }
}
