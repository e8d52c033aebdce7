/*
 * Starts an Equinox framework with the class path's bundles and the project's plug-in modules,
 * then loads PCCLiteJob through the PCC Lite bundle and calls run reflectively, so the workbench
 * runs inside the plug-ins. The returned list is checked by position: perspective id, editor
 * class, File menu texts, then tree labels. tearDown stops the framework and clears the engine
 * home property.
 */
package com.altevio.psql.utilities.pcclite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.JarFile;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * PCC Lite's window as the host opens it: the plug-ins run in an Equinox framework over an engine
 * home the test makes, the workbench inside the PCC Lite plug-in (PCCLiteJob, loaded by it).
 */
public class PCCLiteTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Framework framework;

	@After
	public void tearDown() throws Exception
	{
		// The framework is null when the test failed before it was made; stopping waits at most 10
		// seconds.
		if (framework != null)
		{
			framework.stop();
			framework.waitForStop(10000);
		}
		System.clearProperty("engine.standin.home");
	}

	@Test
	@SuppressWarnings("unchecked")
	public void windowShowsTheServerTreeAndTheWelcomePage() throws Throwable
	{
		System.setProperty("engine.standin.home", tmp.newFolder("home").getPath());
		Bundle pcclite = start(tmp.newFolder("osgi"));
		List<String> seen;
		try
		{
			// Loading by name through the bundle makes the bundle's class loader supply PCCLiteJob
			// and what it uses.
			seen = (List<String>) pcclite.loadClass(PCCLiteJob.class.getName()).getMethod("run").invoke(null);
		}
		catch (InvocationTargetException e)
		{
			// The reflective wrapper is removed so the test reports the job's own failure.
			throw e.getCause();
		}
		assertEquals(PCCLitePerspective.ID_PERSPECTIVE, seen.get(0));
		assertEquals("com.altevio.psql.utilities.pcclite.welcome.WelcomeEditor", seen.get(1));
		assertTrue(seen.get(2), seen.get(2).contains("New Server..."));
		List<String> tree = seen.subList(3, seen.size());
		assertEquals("Engines", tree.get(0));
		assertTrue(tree.toString(), tree.contains("Clients"));
		// In the pre-order walk localhost must come after Servers; a missing localhost gives -1
		// and fails.
		assertTrue(tree.toString(), tree.indexOf("localhost") > tree.indexOf("Servers"));
	}

	/**
	 * Starts the framework with the bundles of the class path (Eclipse, OSGi, the re-packed
	 * batik and jxpath) and the project's plug-ins from their module folders (classes from
	 * target/classes and target/test-classes). Returns the PCC Lite plug-in.
	 */
	private Bundle start(File area) throws Exception
	{
		Map<String, String> config = new HashMap<String, String>();
		config.put("org.osgi.framework.storage", new File(area, "storage").getPath());
		config.put("org.osgi.framework.storage.clean", "onFirstInit");
		config.put("osgi.instance.area", new File(area, "workspace").getPath());
		// Bundles installed from module folders take their classes from target/classes and
		// target/test-classes.
		config.put("osgi.dev", "target/classes,target/test-classes");
		config.put("osgi.parentClassloader", "fwk");
		// With the framework as parent loader, only JUnit and Hamcrest are delegated past the
		// bundles.
		config.put("org.osgi.framework.bootdelegation", "org.junit,org.junit.*,junit.*,org.hamcrest,org.hamcrest.*");
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		List<Bundle> bundles = new ArrayList<Bundle>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
		{
			// Entries that are not jars, and jars under the listed paths, are not installed.
			if (!entry.endsWith(".jar") || entry.matches(".*/(org/apache/xmlgraphics|xml-apis|commons-logging|commons-io|commons-jxpath)/.*"))
				continue;
			String name;
			try (JarFile jar = new JarFile(entry))
			{
				name = jar.getManifest() == null ? null : jar.getManifest().getMainAttributes().getValue("Bundle-SymbolicName");
			}
			// Jars without a symbolic name are plain libraries; the framework's own jar and
			// project jars are skipped, the latter coming from module folders.
			if (name != null && !name.startsWith("org.eclipse.osgi;") && !name.equals("org.eclipse.osgi")
					&& !name.startsWith("com.altevio."))
				bundles.add(context.installBundle("reference:file:" + entry));
		}
		// From a module folder such as root/bundles/x, two parents up gives root.
		File root = new File(System.getProperty("user.dir")).getParentFile().getParentFile();
		for (String module : new String[] {"bundles/com.altevio.core", "bundles/com.altevio.psql.utilities.javadti",
				"bundles/com.altevio.psql.utilities.core", "bundles/com.altevio.open.eclipse",
				"bundles/com.altevio.ui", "bundles/com.altevio.psql.utilities.ui", "bundles/com.altevio.psql.utilities.pcclite"})
			bundles.add(context.installBundle("reference:file:" + new File(root, module).getAbsolutePath()));
		// Fragments cannot be started; the activation policy lets lazy bundles wait for first
		// class load.
		for (Bundle bundle : bundles)
			if (bundle.getHeaders().get("Fragment-Host") == null)
				bundle.start(Bundle.START_ACTIVATION_POLICY);
		// The PCC Lite module is installed last, so it is the last element.
		return bundles.get(bundles.size() - 1);
	}
}
