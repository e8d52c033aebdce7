package com.altevio.psql.utilities.core.v9;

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

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The servers, their databases and tables as the applications reach them: the plug-ins run in an
 * Equinox framework (preferences, extension registry, activators as in the applications), over
 * the DTI and JDBC stand-ins in a home the test makes. The job itself runs inside the plug-in
 * (ServerManagerJob, loaded by it).
 */
public class ServerManagerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Framework framework;

	@After
	public void tearDown() throws Exception
	{
		if (framework != null)
		{
			framework.stop();
			framework.waitForStop(10000);
		}
		System.clearProperty("engine.standin.home");
	}

	@Test
	public void serversComeFromThePreferenceAndTheirDatabasesFromTheEngine() throws Throwable
	{
		File home = tmp.newFolder("home");
		Files.write(new File(home, "databases").toPath(),
				Arrays.asList("TESTDB\t" + home + "\t" + home + "\t0\t0"), StandardCharsets.UTF_8);
		// a registry that names no installed engine
		Files.write(new File(home, "registry").toPath(), new byte[0]);
		System.setProperty("engine.standin.home", home.getPath());
		System.setProperty("osgi.os", "linux");

		Bundle core = start(tmp.newFolder("osgi"));
		try
		{
			core.loadClass(ServerManagerJob.class.getName()).getMethod("run").invoke(null);
		}
		catch (InvocationTargetException e)
		{
			throw e.getCause();
		}
	}

	/**
	 * Starts the framework with the Eclipse bundles of the class path, the stand-in driver and
	 * H2, and the project's plug-ins from their module folders (classes from target/classes and
	 * target/test-classes). Returns the database core plug-in.
	 */
	private Bundle start(File area) throws Exception
	{
		Map<String, String> config = new HashMap<String, String>();
		config.put("org.osgi.framework.storage", new File(area, "storage").getPath());
		config.put("org.osgi.framework.storage.clean", "onFirstInit");
		config.put("osgi.instance.area", new File(area, "workspace").getPath());
		config.put("osgi.dev", "target/classes,target/test-classes");
		config.put("osgi.parentClassloader", "fwk");
		config.put("org.osgi.framework.bootdelegation", "org.junit,org.junit.*,junit.*,org.hamcrest,org.hamcrest.*");
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		List<Bundle> bundles = new ArrayList<Bundle>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
		{
			boolean bundle = entry.contains("/org/eclipse/platform/") || entry.contains("/org/osgi/")
					|| entry.contains("/com/h2database/");
			if (bundle && entry.endsWith(".jar") && !entry.contains("/org.eclipse.osgi/"))
				bundles.add(context.installBundle("reference:file:" + entry));
		}
		File root = new File(System.getProperty("user.dir")).getParentFile().getParentFile();
		for (String module : new String[] {"bundles/com.altevio.core", "bundles/com.altevio.psql.utilities.javadti",
				"stubs/pervasive-database", "stubs/jdbc-driver", "bundles/com.altevio.psql.utilities.core"})
			bundles.add(context.installBundle("reference:file:" + new File(root, module).getAbsolutePath()));
		for (Bundle bundle : bundles)
			bundle.start(Bundle.START_ACTIVATION_POLICY);
		return bundles.get(bundles.size() - 1);
	}
}
