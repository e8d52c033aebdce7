/*
 * Builds a temporary home holding three record files and a text file that is not a record file,
 * points the engine.standin.home system property at it, and starts a workbench framework in a
 * second temporary folder. The first record file has 400 shuffled keys with free slots, the second
 * 100 keys in order, the third 100000 shuffled keys. Each test asks that workbench to run the
 * DefragJobs method of the same name, so the assertions execute inside it. Teardown stops the
 * workbench and clears the property.
 */
package com.altevio.psql.utilities.ui.defrag;

import com.altevio.psql.utilities.ui.WorkbenchFramework;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The defragmenter window (DefragPerspective) over record files made here, in a workbench inside
 * Equinox (DefragJobs).
 */
public class DefragWindowTest
{
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static WorkbenchFramework workbench;

    @BeforeClass
    public static void start() throws Throwable
    {
        File home = tmp.newFolder("home");
        File files = new File(home, "files");
        files.mkdirs();
        RecordFiles.write(new File(files, "disordered.mkd"), RecordFiles.keys(400, true));
        RecordFiles.write(new File(files, "ordered.mkd"), RecordFiles.keys(100, false));
        RecordFiles.write(new File(files, "big.mkd"), RecordFiles.keys(100000, true));
        Files.write(new File(files, "notes.txt").toPath(), "not a record file".getBytes());
        // Set before the framework starts, so the home is in place for anything started there that
        // reads the property.
        System.setProperty("engine.standin.home", home.getPath());
        workbench = WorkbenchFramework.start(tmp.newFolder("osgi"));
    }

    @AfterClass
    public static void stop() throws Exception
    {
        // The start method may fail before the field is assigned, so the field can still be null
        // here.
        if (workbench != null)
            workbench.stop();
        System.clearProperty("engine.standin.home");
    }

    @Test
    public void analyzeShowsTheDisorderAndDefragmentingOrdersTheFile() throws Throwable
    {
        workbench.run(DefragJobs.class.getName(), "analyzeShowsTheDisorderAndDefragmentingOrdersTheFile");
    }

    @Test
    public void anotherFileIsNotAddedAndCancelLeavesTheFileWhole() throws Throwable
    {
        workbench.run(DefragJobs.class.getName(), "anotherFileIsNotAddedAndCancelLeavesTheFileWhole");
    }
}
