package com.altevio.psql.utilities.external;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.JarFile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The two jobs of the external tools as the workbench joins them: the plug-ins run in an Equinox
 * framework (preferences, extension registry, activators), the jobs themselves inside this plug-in
 * (ExternalToolsJob, loaded by it). One framework serves both: SWT loads into a JVM once.
 */
public class ExternalToolsTest
{
	@ClassRule
	public static TemporaryFolder area = new TemporaryFolder();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Framework framework;

	private static Bundle bundle;

	@BeforeClass
	public static void setUp() throws Exception
	{
		bundle = start(area.getRoot());
	}

	@AfterClass
	public static void tearDown() throws Exception
	{
		if (framework != null)
		{
			framework.stop();
			framework.waitForStop(10000);
		}
	}

	@Test
	public void configureUserTools() throws Throwable
	{
		run("configure", tmp.getRoot());
	}

	@Test
	public void runToolsFromThePulldown() throws Throwable
	{
		run("runFromMenu", tmp.getRoot());
	}

	private void run(String job, File dir) throws Throwable
	{
		try
		{
			bundle.loadClass(ExternalToolsJob.class.getName()).getMethod(job, File.class).invoke(null, dir);
		}
		catch (InvocationTargetException e)
		{
			throw e.getCause();
		}
	}

	/**
	 * Starts the framework with the bundles of the class path (Eclipse, OSGi, the re-packed batik and
	 * jxpath) and the project's plug-ins from their module folders (classes from target/classes and
	 * target/test-classes). Returns this plug-in.
	 */
	private static Bundle start(File area) throws Exception
	{
		Map<String, String> config = new HashMap<String, String>();
		config.put("org.osgi.framework.storage", new File(area, "storage").getPath());
		config.put("org.osgi.framework.storage.clean", "onFirstInit");
		config.put("osgi.instance.area", new File(area, "workspace").getPath());
		config.put("osgi.dev", "target/classes,target/test-classes");
		config.put("osgi.parentClassloader", "fwk");
		config.put("org.osgi.framework.bootdelegation", "org.junit,org.junit.*,junit.*,org.hamcrest,org.hamcrest.*");
		// lets the job add its contributions to the extension registry
		config.put("eclipse.registry.nulltoken", "true");
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		List<Bundle> bundles = new ArrayList<Bundle>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
		{
			// batik and jxpath come re-packed (as in the product)
			if (!entry.endsWith(".jar") || entry.matches(".*/(org/apache/xmlgraphics|xml-apis|commons-logging|commons-io|commons-jxpath)/.*"))
				continue;
			String name;
			try (JarFile jar = new JarFile(entry))
			{
				name = jar.getManifest() == null ? null : jar.getManifest().getMainAttributes().getValue("Bundle-SymbolicName");
			}
			if (name != null && !name.startsWith("org.eclipse.osgi;") && !name.equals("org.eclipse.osgi")
					&& !name.startsWith("com.altevio."))
				bundles.add(context.installBundle("reference:file:" + entry));
		}
		File root = new File(System.getProperty("user.dir")).getParentFile().getParentFile();
		for (String module : new String[] {"bundles/com.altevio.core", "bundles/com.altevio.psql.utilities.javadti",
				"bundles/com.altevio.psql.utilities.core", "bundles/com.altevio.open.eclipse", "bundles/com.altevio.ui",
				"bundles/com.altevio.psql.utilities.external"})
			bundles.add(context.installBundle("reference:file:" + new File(root, module).getAbsolutePath()));
		for (Bundle bundle : bundles)
			if (bundle.getHeaders().get("Fragment-Host") == null)
				bundle.start(Bundle.START_ACTIVATION_POLICY);
		return bundles.get(bundles.size() - 1);
	}
}
