/*
 * Boots an OSGi framework once for the whole class, installs the bundles found on the test class
 * path and then the project's module folders, and starts TestWorkbench inside that framework
 * through reflection. Each JUnit test only forwards a job name to TestWorkbench.run, so all tests
 * share one workbench and one engine home. start must finish before any test runs, because call
 * needs the plugin field it fills. stop closes the workbench before it stops the framework.
 */
package com.altevio.psql.utilities.dbeditors;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.JarFile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The database editors as the navigator perspective runs them: the plug-ins in Equinox with the
 * DTI and JDBC stand-ins over a home made here (databases DEMO and EMPTY on this machine's
 * engine), a workbench in the framework (TestWorkbench) and the jobs run on its display
 * (DBEditorsJobs). Results are read back through SQL.
 */
public class DBEditorsTest
{
    /**
     * As a ClassRule the folder exists before start and is removed only after stop. Both the
     * engine home and the framework area live in it.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * These fields are set by startFramework. plugin is the last installed bundle, and call loads
     * TestWorkbench through that bundle rather than through this test's class loader.
     */
    private static Framework framework;
    private static Bundle plugin;

    @BeforeClass
    public static void start() throws Throwable
    {
        File home = tmp.newFolder("home");
        new File(home, "demo").mkdirs();
        new File(home, "empty").mkdirs();
        // Each line holds tab-separated fields for one database, and both of its paths point at
        // the folder made just above.
        Files.write(new File(home, "databases").toPath(), Arrays.asList("DEMO\t" + home + "/demo\t" + home + "/demo\t0\t0",
            "EMPTY\t" + home + "/empty\t" + home + "/empty\t0\t0"), StandardCharsets.UTF_8);
        Files.write(new File(home, "monitor").toPath(), Arrays.asList("version\t9\t5\t120\tUXSV"), StandardCharsets.UTF_8);
        // The property is set before the framework starts so that code running in it can see it,
        // since system properties are JVM-wide. stop clears it.
        System.setProperty("engine.standin.home", home.getPath());
        System.setProperty("osgi.os", "linux");
        File area = tmp.newFolder("osgi");
        // The folder sits under the workspace folder that startFramework passes as
        // osgi.instance.area, so the preferences are in place before any plug-in starts.
        File settings = new File(area, "workspace/.metadata/.plugins/org.eclipse.core.runtime/.settings");
        settings.mkdirs();
        Files.write(new File(settings, "com.altevio.psql.utilities.core.prefs").toPath(), Arrays.asList("engines=localhost"),
            StandardCharsets.UTF_8);
        startFramework(area);
        // This returns only once TestWorkbench reports the workbench window as started.
        call("start");
    }

    @AfterClass
    public static void stop() throws Exception
    {
        // Any Throwable from closing the workbench is swallowed, so framework.stop below still
        // runs.
        try
        {
            call("stop");
        }
        catch (Throwable e)
        {
            // the framework stops anyway
        }
        framework.stop();
        // The wait lasts at most ten seconds, and the returned event is not checked.
        framework.waitForStop(10000);
        System.clearProperty("engine.standin.home");
    }

    @Test
    public void createTableWizardRefusesANameInUseAndOpensTheTableEditor() throws Throwable
    {
        // Each test passes its own method name, which must match a public static no-argument
        // method of DBEditorsJobs.
        run("createTableWizardRefusesANameInUseAndOpensTheTableEditor");
    }

    @Test
    public void tableEditorSaveCreatesThenAltersTheTable() throws Throwable
    {
        run("tableEditorSaveCreatesThenAltersTheTable");
    }

    @Test
    public void removedIndexAndChangedColumnGiveDropRenameAndModify() throws Throwable
    {
        run("removedIndexAndChangedColumnGiveDropRenameAndModify");
    }

    @Test
    public void columnsTypedForAnIndexKeepTheSortOrderOfItsSegments() throws Throwable
    {
        run("columnsTypedForAnIndexKeepTheSortOrderOfItsSegments");
    }

    @Test
    public void createObjectActionsOpenTheirTemplateAndRunningItCreatesTheView() throws Throwable
    {
        run("createObjectActionsOpenTheirTemplateAndRunningItCreatesTheView");
    }

    @Test
    public void aViewOpensInTheSqlEditorWithItsDefinition() throws Throwable
    {
        run("aViewOpensInTheSqlEditorWithItsDefinition");
    }

    @Test
    public void exportSqlSchemaDialogWritesStatementsThatRecreateTheTables() throws Throwable
    {
        run("exportSqlSchemaDialogWritesStatementsThatRecreateTheTables");
    }

    @Test
    public void schemaWriterAddsUsingAloneOrWithInDictionary() throws Throwable
    {
        run("schemaWriterAddsUsingAloneOrWithInDictionary");
    }

    @Test
    public void exportAndImportSchemaWizardsCopyTheSchemaIntoADatabase() throws Throwable
    {
        run("exportAndImportSchemaWizardsCopyTheSchemaIntoADatabase");
    }

    @Test
    public void tablePropertyPageShowsStatisticsColumnsAndIndexes() throws Throwable
    {
        run("tablePropertyPageShowsStatisticsColumnsAndIndexes");
    }

    private static void run(String job) throws Throwable
    {
        call("run", DBEditorsJobs.class.getName(), job);
    }

    private static void call(String method, String... arguments) throws Throwable
    {
        // Each argument is a String, so the lookup uses one String parameter per argument. With no
        // arguments it finds the no-argument start or stop.
        Class<?>[] types = new Class<?>[arguments.length];
        Arrays.fill(types, String.class);
        try
        {
            // The methods are static, so the receiver is null. Loading the class through the
            // plug-in bundle links it to the framework's Eclipse classes.
            plugin.loadClass(TestWorkbench.class.getName()).getMethod(method, types).invoke(null, (Object[]) arguments);
        }
        catch (InvocationTargetException e)
        {
            // The reflective wrapper is removed so the test reports the job's own exception or
            // assertion error.
            throw e.getCause();
        }
    }

    /**
     * The Eclipse bundles of the class path, then the project's plug-ins from their module
     * folders (classes from target/classes and target/test-classes); this plug-in is the last.
     */
    private static void startFramework(File area) throws Exception
    {
        Map<String, String> config = new HashMap<String, String>();
        config.put("org.osgi.framework.storage", new File(area, "storage").getPath());
        // With onFirstInit, storage left by an earlier run is wiped when the framework first
        // initialises.
        config.put("org.osgi.framework.storage.clean", "onFirstInit");
        config.put("osgi.instance.area", new File(area, "workspace").getPath());
        config.put("osgi.configuration.area", new File(area, "configuration").getPath());
        config.put("osgi.dev", "target/classes,target/test-classes");
        config.put("osgi.parentClassloader", "fwk");
        // Loading JUnit and Hamcrest through boot delegation lets assertion errors thrown inside
        // the framework match the classes the runner knows.
        config.put("org.osgi.framework.bootdelegation", "org.junit,org.junit.*,junit.*,org.hamcrest,org.hamcrest.*");
        // The first FrameworkFactory on the class path is used. With none present, next() throws
        // NoSuchElementException.
        framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
        framework.start();
        BundleContext context = framework.getBundleContext();
        List<Bundle> bundles = new ArrayList<Bundle>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
        {
            // the bundles among the jars but the project's (the re-packed batik and jxpath too, from the repository or the reactor)
            String name = null;
            if (entry.endsWith(".jar"))
                try (JarFile jar = new JarFile(entry))
                {
                    // Only jars whose manifest names a Bundle-SymbolicName count as bundles. A jar
                    // without a manifest leaves name null.
                    name = jar.getManifest() == null ? null : jar.getManifest().getMainAttributes().getValue("Bundle-SymbolicName");
                }
            boolean bundle = name != null && !name.startsWith("com.altevio.") && !name.equals("pervasive.database") && !entry.matches(".*/(org/apache/xmlgraphics|xml-apis|commons-logging|commons-io|commons-jxpath)/.*");
            // A reference:file install uses the jar in place without copying it. The framework's
            // own jar is skipped because it is already running.
            if (bundle && !entry.contains("/org.eclipse.osgi/") && !entry.contains("/osgi.annotation/"))
                bundles.add(context.installBundle("reference:file:" + entry));
        }
        // The module paths below resolve only when the working directory is two levels below the
        // repository root.
        File root = new File(System.getProperty("user.dir")).getParentFile().getParentFile();
        // Bundles are installed in this order, and dbeditors must stay last because plugin is
        // taken from the end of the list.
        for (String module : new String[] {"bundles/com.altevio.core", "bundles/com.altevio.psql.utilities.javadti",
            "bundles/com.altevio.psql.utilities.core", "bundles/com.altevio.open.eclipse", "bundles/com.altevio.ui",
            "stubs/pervasive-database", "stubs/jdbc-driver", "bundles/com.altevio.psql.utilities.ui",
            "bundles/com.altevio.psql.utilities.sqleditor", "bundles/com.altevio.psql.utilities.dbeditors"})
            bundles.add(context.installBundle("reference:file:" + new File(root, module).getAbsolutePath()));
        for (Bundle bundle : bundles)
        {
            String name = bundle.getSymbolicName();
            // For example, org.apache.felix.scr starts with option 0 (eager). Every other bundle
            // starts by its activation policy, so a lazy one activates on its first class load.
            boolean eager = name.equals("org.apache.felix.scr") || name.equals("org.eclipse.equinox.event")
                || name.equals("org.eclipse.core.runtime") || name.equals("org.eclipse.equinox.common");
            // Fragments cannot be started, so they are only installed.
            if (bundle.getHeaders().get("Fragment-Host") == null)
                bundle.start(eager ? 0 : Bundle.START_ACTIVATION_POLICY);
        }
        plugin = bundles.get(bundles.size() - 1);
    }
}
