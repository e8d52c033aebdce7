/*
 * Runs named jobs from ServerSideJobs inside one workbench that every test in the class shares.
 * start builds a home folder under a temporary folder, writes tab-separated databases, dsns and
 * monitor files into it, points the engine.standin.home system property at it, and then starts the
 * workbench on a second folder. Each test passes its job name through run. stop shuts the
 * workbench down and clears the property, so all tests see the same home and workbench.
 */
package com.altevio.psql.utilities.ui.welcome;

import com.altevio.psql.utilities.ui.WorkbenchFramework;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The navigator's server-side jobs as the welcome page's tasks and the navigator tree run them,
 * over a fresh engine home made here (the engine and client installed by the stand-in, the
 * database DEMO with its DSN DEMO_DSN). The jobs run in a workbench inside Equinox
 * (ServerSideJobs).
 */
public class ServerSideTest
{
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static WorkbenchFramework workbench;

    @BeforeClass
    public static void start() throws Throwable
    {
        File home = tmp.newFolder("home");
        File demo = new File(home, "demo");
        demo.mkdirs();
        Files.write(new File(home, "databases").toPath(), Arrays.asList("DEMO\t" + demo + "\t" + demo + "\t0\t0"),
            StandardCharsets.UTF_8);
        Files.write(new File(home, "dsns").toPath(), Arrays.asList("DEMO_DSN\tDEMO\tdemo data\t0"), StandardCharsets.UTF_8);
        Files.write(new File(home, "monitor").toPath(), Arrays.asList("version\t9\t5\t0\tUXSV"), StandardCharsets.UTF_8);
        // This is set before the workbench starts, so it is already in place when the workbench
        // first runs.
        System.setProperty("engine.standin.home", home.getPath());
        workbench = WorkbenchFramework.start(tmp.newFolder("osgi"));
    }

    @AfterClass
    public static void stop() throws Exception
    {
        // This is null if start failed before the workbench was assigned.
        if (workbench != null)
            workbench.stop();
        System.clearProperty("engine.standin.home");
    }

    private void run(String job) throws Throwable
    {
        // The ServerSideJobs class name and the job name go together, so each test's string
        // selects the job the workbench runs.
        workbench.run(ServerSideJobs.class.getName(), job);
    }

    @Test
    public void addServer() throws Throwable
    {
        run("addServer");
    }

    @Test
    public void configureTheLocalEngine() throws Throwable
    {
        run("configureTheLocalEngine");
    }

    @Test
    public void serverInformation() throws Throwable
    {
        run("serverInformation");
    }

    @Test
    public void startAndStopServices() throws Throwable
    {
        run("startAndStopServices");
    }

    @Test
    public void deleteRefreshAndPropertiesOnTreeNodes() throws Throwable
    {
        run("deleteRefreshAndPropertiesOnTreeNodes");
    }

    @Test
    public void removeDsnsOfADeletedDatabase() throws Throwable
    {
        run("removeDsnsOfADeletedDatabase");
    }

    @Test
    public void cancelOfTheDsnRemovalKeepsTheDatabase() throws Throwable
    {
        run("cancelOfTheDsnRemovalKeepsTheDatabase");
    }

    @Test
    public void navigatorPreferences() throws Throwable
    {
        run("navigatorPreferences");
    }
}
