/*
 * Starts an Equinox framework for the workbench tests and calls static methods of a class loaded
 * from the DDF Builder plug-in, passing String arguments. The framework and plug-in bundle are
 * kept in static fields, so start must run before call, and stop releases both. Bundles come from
 * the class path jars plus the project's module folders, and the last one installed becomes the
 * plug-in.
 */
package com.altevio.psql.utilities.ddfbuilder;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.JarFile;

import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The framework the workbench tests start, and the calls into their jobs class, which the DDF
 * Builder plug-in loads.
 */
final class Equinox
{
	private static Framework framework;
	private static Bundle plugin;

	/**
	 * The method is looked up by name and by a parameter list of as many Strings as there are
	 * arguments. For example, two arguments match m(String, String). It is invoked as static.
	 */
	static void call(String jobs, String method, String... arguments) throws Throwable
	{
		Class<?>[] types = new Class<?>[arguments.length];
		Arrays.fill(types, String.class);
		try
		{
			plugin.loadClass(jobs).getMethod(method, types).invoke(null, (Object[]) arguments);
		}
		catch (InvocationTargetException e)
		{
			// The exception thrown inside the job reaches the test directly, without the
			// reflection wrapper around it.
			throw e.getCause();
		}
	}

	static void stop(String jobs) throws Exception
	{
		try
		{
			// A failing or missing stop in the jobs class is ignored so the framework still shuts
			// down and the property is still cleared.
			call(jobs, "stop");
		}
		catch (Throwable e)
		{
			// the framework stops anyway
		}
		if (framework != null)
		{
			framework.stop();
			// Waits at most 10 seconds for the framework to finish stopping.
			framework.waitForStop(10000);
		}
		System.clearProperty("engine.standin.home");
	}

	/**
	 * Equinox with the bundles of the class path and the project's plug-ins from their module
	 * folders (classes from target/classes and target/test-classes).
	 */
	static void start(File area) throws Exception
	{
		Map<String, String> config = new HashMap<String, String>();
		config.put("org.osgi.framework.storage", new File(area, "storage").getPath());
		// The storage folder is wiped when the framework first initialises, so each run starts
		// without bundles left from an earlier one.
		config.put("org.osgi.framework.storage.clean", "onFirstInit");
		config.put("osgi.instance.area", new File(area, "workspace").getPath());
		config.put("osgi.dev", "target/classes,target/test-classes");
		config.put("osgi.parentClassloader", "fwk");
		// JUnit and Hamcrest load from the parent class loader, so assertion errors thrown in the
		// plug-in are the same classes the runner catches.
		config.put("org.osgi.framework.bootdelegation", "org.junit,org.junit.*,junit.*,org.hamcrest,org.hamcrest.*");
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		List<Bundle> bundles = new ArrayList<Bundle>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
		{
			String name = null;
			if (entry.endsWith(".jar"))
				try (JarFile jar = new JarFile(entry))
				{
					name = jar.getManifest() == null ? null : jar.getManifest().getMainAttributes().getValue("Bundle-SymbolicName");
				}
			// Only jars with a Bundle-SymbolicName are installed, minus the project's own bundles,
			// the framework itself and the listed libraries. Folder entries and jars without a
			// manifest leave name null and are skipped.
			if (name != null && !name.startsWith("com.altevio.") && !name.equals("pervasive.database") && !entry.contains("/org.eclipse.osgi/")
				&& !entry.contains("/osgi.annotation/") && !entry.matches(".*/(org/apache/xmlgraphics|xml-apis|commons-logging|commons-io|commons-jxpath)/.*"))
				bundles.add(framework.getBundleContext().installBundle("reference:file:" + entry));
		}
		// The working directory is taken to be a module two levels below the repository root, such
		// as bundles/<module>.
		File root = new File(System.getProperty("user.dir")).getParentFile().getParentFile();
		// The ddfbuilder module is listed last on purpose, because plugin is the final bundle in
		// the list.
		for (String module : new String[] {"bundles/com.altevio.core", "bundles/com.altevio.psql.utilities.javadti",
			"bundles/com.altevio.psql.utilities.core", "bundles/com.altevio.open.eclipse", "bundles/com.altevio.ui",
			"stubs/pervasive-database", "stubs/jdbc-driver", "bundles/com.altevio.psql.utilities.ui",
			"bundles/com.altevio.psql.utilities.sqleditor", "bundles/com.altevio.psql.utilities.dbeditors",
			"bundles/com.altevio.psql.utilities.ddfbuilder"})
			bundles.add(framework.getBundleContext().installBundle("reference:file:" + new File(root, module).getAbsolutePath()));
		for (Bundle bundle : bundles)
		{
			String name = bundle.getSymbolicName();
			boolean eager = name.equals("org.apache.felix.scr") || name.equals("org.eclipse.equinox.event")
				|| name.equals("org.eclipse.core.runtime") || name.equals("org.eclipse.equinox.common");
			// Fragments are never started. The four listed bundles start at once, and the rest
			// wait for their lazy activation policy.
			if (bundle.getHeaders().get("Fragment-Host") == null)
				bundle.start(eager ? 0 : Bundle.START_ACTIVATION_POLICY);
		}
		plugin = bundles.get(bundles.size() - 1);
	}
}
