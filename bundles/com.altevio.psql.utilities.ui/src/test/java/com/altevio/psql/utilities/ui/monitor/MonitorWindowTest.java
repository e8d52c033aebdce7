/*
 * Writes a tab-separated monitor file into a temporary home, together with a 5000-byte orders.mkd
 * data file. The file's lines cover version, start time, files, handles, clients, a session,
 * threads, licenses, limits, communications and protocols. It then sets engine.standin.home and
 * starts a workbench framework. Each test delegates to the MonitorJobs method of the same name
 * inside that workbench, where the monitor views must show these lines. Teardown stops the
 * workbench and clears the property.
 */
package com.altevio.psql.utilities.ui.monitor;

import com.altevio.psql.utilities.ui.WorkbenchFramework;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The monitor window as PCC Lite's welcome task opens it, on the local engine of a home made here
 * whose monitor file the DTI stand-in serves (engine started 1 day 2:03:04 ago). The jobs run in a
 * workbench inside Equinox (MonitorJobs).
 */
public class MonitorWindowTest
{
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static WorkbenchFramework workbench;

    @BeforeClass
    public static void start() throws Throwable
    {
        File home = tmp.newFolder("home");
        File data = new File(home, "data");
        data.mkdirs();
        // Only orders.mkd exists on disk; the customers.mkd that the monitor lines name is never
        // created.
        Files.write(new File(data, "orders.mkd").toPath(), new byte[5000]);
        // The start time is computed back from now, so the uptime label reads "Up 1 days 02:03:"
        // whenever the test runs. The jobs check only up to the minutes because the seconds keep
        // advancing.
        String started = LocalDateTime.now().minusDays(1).minusHours(2).minusMinutes(3).minusSeconds(4)
            .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // The two file lines and three handle lines give the Files and Handles counts of 2 and 3
        // that MonitorJobs expects. The limit lines give their maximums of 1000 and 5000.
        Files.write(new File(home, "monitor").toPath(), Arrays.asList(
            "version\t13\t30\t45\tWNSV",
            "started\t" + started,
            "file\t" + data + "/orders.mkd\t4096\tN\tS\tN\t2026-12-17 09:15:00",
            "file\t" + data + "/customers.mkd\t1024\tY\tN\tM\t2026-12-17 08:30:10",
            "handle\t" + data + "/orders.mkd\tC1\t0\tS\t0\t19",
            "handle\t" + data + "/orders.mkd\tC2\t-2\tN\t1\t0",
            "handle\t" + data + "/customers.mkd\tC2\t-4\tM\t2\t1019",
            "client\tC1\t1\t11\talice\t12\t1\t10.0.0.5\t3\t19\t1\t120\t5\t1\t7\t30\t400\t4711",
            "client\tC2\t1\t22\tbob\t40001\t0\t10.0.0.9\t0\t0\t0\t50\t2\t0\t1\t10\t90\t0",
            "session\tcarol\tws17\t10.0.0.17\tReportApp\tDEMODATA\t1\t250\t3600\t812\t9001",
            "threads\t8\t12\t64", "licenses\t2\t5\t10", "limit\tfiles\t1000", "limit\thandles\t5000", "data\t40",
            "comm\t3\t1\t4\t6\t32\t100", "protocol\t4\t1500\t2\t5", "protocol\t12\t300\t1\t1"), StandardCharsets.UTF_8);
        // Must be set before the workbench starts: MonitorJobs reads it once, when its class
        // initializes.
        System.setProperty("engine.standin.home", home.getPath());
        workbench = WorkbenchFramework.start(tmp.newFolder("osgi"));
    }

    @AfterClass
    public static void stop() throws Exception
    {
        // The start method may fail before the field is assigned.
        if (workbench != null)
            workbench.stop();
        System.clearProperty("engine.standin.home");
    }

    @Test
    public void launchShowsTheMonitorFile() throws Throwable
    {
        workbench.run(MonitorJobs.class.getName(), "launchShowsTheMonitorFile");
    }

    @Test
    public void refreshShowsTheNewFileAndAClickSortsTheRows() throws Throwable
    {
        workbench.run(MonitorJobs.class.getName(), "refreshShowsTheNewFileAndAClickSortsTheRows");
    }

    @Test
    public void anUnreachableEngineIsReportedInTheMessageArea() throws Throwable
    {
        workbench.run(MonitorJobs.class.getName(), "anUnreachableEngineIsReportedInTheMessageArea");
    }

    @Test
    public void aSlowEngineCheckShowsTheConnectingToast() throws Throwable
    {
        workbench.run(MonitorJobs.class.getName(), "aSlowEngineCheckShowsTheConnectingToast");
    }
}
