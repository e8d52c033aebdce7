/*
 * Gives a temporary home two tab-separated database lines and a monitor line, and gives a
 * workspace a runtime preference naming localhost as the engine. It points a system property at
 * that home and launches an OSGi framework holding the class path's bundles, with project modules
 * swapped in by symbolic name. Every test then calls one public static method of the
 * plug-in-loaded SqlEditorJobs class by name through run. The framework and that class are static,
 * so all tests share one workbench, opened by the "start" job first and closed by "stop" last.
 */
package com.altevio.psql.utilities.sqleditor;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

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
 * The SQL editor's jobs as the application reaches them: the host's bundles run in an Equinox
 * framework and the workbench opens the navigator perspective, over the DTI and JDBC stand-ins in
 * a home the test makes (databases SQLDB and OTHERDB on localhost). Each job runs inside the
 * plug-in (SqlEditorJobs, loaded by it) on the workbench's UI thread.
 */
public class SqlEditorWorkbenchTest
{
	/**
	 * As a class rule the folder exists before startWorkbench and is deleted after stopWorkbench,
	 * so the home, workspace and framework storage last for the whole class.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static Framework framework;
	/**
	 * The class comes from the plug-in bundle's loader and is reached only by reflection in run.
	 */
	private static Class<?> jobs;

	@BeforeClass
	public static void startWorkbench() throws Throwable
	{
		File home = tmp.newFolder("home");
		List<String> databases = new ArrayList<String>();
		for (String name : new String[] {"SQLDB", "OTHERDB"})
		{
			// Each database gets a lower-case folder, so SQLDB uses home/sqldb.
			File dir = new File(home, name.toLowerCase());
			dir.mkdirs();
			// Tab-separated line with the name, the folder twice and two zero fields, as in SQLDB,
			// then home/sqldb twice, then 0 and 0.
			databases.add(name + "\t" + dir + "\t" + dir + "\t0\t0");
		}
		Files.write(new File(home, "databases").toPath(), databases, StandardCharsets.UTF_8);
		Files.write(new File(home, "monitor").toPath(), Arrays.asList("version\t9\t5\t120\tUXSV"));
		File workspace = tmp.newFolder("workspace");
		// The file sits in the runtime settings folder of the workspace that start sets as
		// osgi.instance.area, so the plug-ins read engines=localhost as a workspace preference.
		File settings = new File(workspace, ".metadata/.plugins/org.eclipse.core.runtime/.settings");
		settings.mkdirs();
		Files.write(new File(settings, "com.altevio.psql.utilities.core.prefs").toPath(), Arrays.asList("engines=localhost"));
		// Set before the framework starts so code in the bundles sees it, and cleared in
		// stopWorkbench.
		System.setProperty("engine.standin.home", home.getPath());

		Bundle sqleditor = start(tmp.newFolder("osgi"), workspace);
		jobs = sqleditor.loadClass("com.altevio.psql.utilities.sqleditor.SqlEditorJobs");
		// The "start" job receives the files folder path as its only String argument.
		run("start", tmp.newFolder("files").getPath());
	}

	@AfterClass
	public static void stopWorkbench() throws Throwable
	{
		// The finally block stops the framework and clears the property even when the "stop" job
		// throws, and the null checks cover a startWorkbench that failed part-way.
		try
		{
			if (jobs != null)
				run("stop");
		}
		finally
		{
			if (framework != null)
			{
				framework.stop();
				framework.waitForStop(10000);
			}
			System.clearProperty("engine.standin.home");
		}
	}

	@Test
	public void newSqlDocumentAsksForTheDatabaseAndShowsItOnTheStatusLine() throws Throwable
	{
		run("newSqlDocument");
	}

	@Test
	public void sqlFileIsOpenedAndSaved() throws Throwable
	{
		run("openAndSaveFile");
	}

	@Test
	public void selectDatabaseMovesTheEditorToAnotherDatabase() throws Throwable
	{
		run("selectDatabase");
	}

	@Test
	public void statementsRunToTextAndGridAndStopAtAnError() throws Throwable
	{
		run("execute");
	}

	@Test
	public void gridEditsReachTheTable() throws Throwable
	{
		run("editInGrid");
	}

	@Test
	public void tableDataIsShownAndOpenedInTheEditor() throws Throwable
	{
		run("showTableData");
	}

	@Test
	public void outlineNodesSelectAndRunTheirStatements() throws Throwable
	{
		run("outline");
	}

	@Test
	public void queryPlanIsLoggedForTheEligibleStatements() throws Throwable
	{
		run("logQueryPlan");
	}

	@Test
	public void textIsColouredAssistedAndHelped() throws Throwable
	{
		run("textSupport");
	}

	@Test
	public void gridLoadsRowsInSteps() throws Throwable
	{
		run("gridRowLoading");
	}

	/**
	 * Builds one String parameter type per argument, so one argument finds start(String) and none
	 * finds newSqlDocument(), and rethrows the job's own exception so JUnit reports its failure.
	 */
	private static void run(String job, Object... args) throws Throwable
	{
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		Method method = jobs.getMethod(job, types);
		try
		{
			method.invoke(null, args);
		}
		catch (InvocationTargetException e)
		{
			throw e.getCause();
		}
	}

	/**
	 * Starts the framework with the OSGi bundles of the class path (Eclipse 4.31, DS, H2, the
	 * re-packed batik and jxpath) and the project's plug-ins from their module folders (classes
	 * from target/classes and target/test-classes). Returns the SQL editor plug-in.
	 */
	private static Bundle start(File area, File workspace) throws Exception
	{
		Map<String, String> config = new HashMap<String, String>();
		config.put("org.osgi.framework.storage", new File(area, "storage").getPath());
		// Storage is wiped the first time the framework initialises, so each run starts from
		// freshly installed bundles.
		config.put("org.osgi.framework.storage.clean", "onFirstInit");
		config.put("osgi.instance.area", workspace.getPath());
		config.put("osgi.dev", "target/classes,target/test-classes");
		config.put("osgi.parentClassloader", "fwk");
		// Boot delegation lets bundles load JUnit and Hamcrest from the test runner, so assertion
		// errors thrown in a job are the classes JUnit recognises.
		config.put("org.osgi.framework.bootdelegation", "org.junit,org.junit.*,junit.*,org.hamcrest,org.hamcrest.*");
		// Uses the first FrameworkFactory that ServiceLoader finds on the class path.
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();

		// The project root is two folders above the working directory, so running in
		// root/bundles/com.altevio.psql.utilities.sqleditor gives root.
		File root = new File(System.getProperty("user.dir")).getParentFile().getParentFile();
		Map<String, File> modules = new HashMap<String, File>();
		for (String group : new String[] {"bundles", "stubs"})
		{
			for (File module : new File(root, group).listFiles())
			{
				String name = symbolicName(new File(module, "META-INF/MANIFEST.MF"));
				if (name != null)
					modules.put(name, module);
			}
		}
		List<Bundle> bundles = new ArrayList<Bundle>();
		Bundle sqleditor = null;
		// A jar is named by its manifest, this plug-in's target/classes is named directly, and any
		// other classes folder by the manifest in its module's META-INF.
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
		{
			File file = new File(entry);
			String name = file.isFile() && entry.endsWith(".jar") ? symbolicName(file) : null;
			if (file.getPath().endsWith("com.altevio.psql.utilities.sqleditor/target/classes"))
				name = "com.altevio.psql.utilities.sqleditor";
			else if (file.isDirectory() && file.getName().equals("classes"))
				name = symbolicName(new File(file.getParentFile().getParentFile(), "META-INF/MANIFEST.MF"));
			// commons-jxpath comes re-packed (org.apache.commons.jxpath of product/wrap.jxpath)
			if (name == null || name.equals("org.eclipse.osgi") || entry.contains("/commons-jxpath/"))
				continue;
			// A module folder wins over the class path entry and is removed from the map, so a
			// later entry with the same name installs its own file; reference: installs in place.
			Bundle bundle = context.installBundle("reference:file:"
					+ (modules.containsKey(name) ? modules.remove(name) : file).getAbsolutePath());
			bundles.add(bundle);
			if (name.equals("com.altevio.psql.utilities.sqleditor"))
				sqleditor = bundle;
		}
		// Bundles are started only after all are installed so each can resolve against the rest;
		// fragments are skipped because they cannot be started.
		for (Bundle bundle : bundles)
		{
			if (bundle.getHeaders().get("Fragment-Host") == null)
				bundle.start(Bundle.START_ACTIVATION_POLICY);
		}
		// Null when no class path entry was this plug-in.
		return sqleditor;
	}

	private static String symbolicName(File file) throws Exception
	{
		if (!file.isFile())
			return null;
		Manifest manifest;
		if (file.getName().endsWith(".jar"))
		{
			try (JarFile jar = new JarFile(file))
			{
				manifest = jar.getManifest();
			}
		}
		else
		{
			try (java.io.InputStream in = new java.io.FileInputStream(file))
			{
				manifest = new Manifest(in);
			}
		}
		String name = manifest == null ? null : manifest.getMainAttributes().getValue("Bundle-SymbolicName");
		// Returns null for a missing file, a jar without manifest or a missing header, and drops
		// directives, so a.b;singleton:=true gives a.b.
		return name == null ? null : name.split(";")[0].trim();
	}
}
