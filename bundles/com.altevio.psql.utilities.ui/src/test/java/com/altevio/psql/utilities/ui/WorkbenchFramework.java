package com.altevio.psql.utilities.ui;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.JarFile;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The plug-ins as the applications run them: an Equinox framework with the Eclipse bundles of the
 * class path and the project's plug-ins from their module folders (this one with its test
 * classes), and a workbench running in it (TestWorkbench, loaded by this plug-in). Jobs are static
 * methods of test classes, run by the plug-in on the workbench's display.
 */
public class WorkbenchFramework
{
    private Framework framework;
    private Bundle plugin;

    public static WorkbenchFramework start(File area) throws Throwable
    {
        WorkbenchFramework workbench = new WorkbenchFramework();
        workbench.startFramework(area);
        workbench.call("start");
        return workbench;
    }

    /**
     * Runs the static method of the test class on the workbench's display.
     */
    public void run(String className, String method) throws Throwable
    {
        call("run", className, method);
    }

    public void stop() throws Exception
    {
        try
        {
            call("stop");
        }
        catch (Throwable e)
        {
            // the framework stops anyway
        }
        framework.stop();
        framework.waitForStop(10000);
    }

    private void call(String method, String... arguments) throws Throwable
    {
        Class<?>[] types = new Class<?>[arguments.length];
        java.util.Arrays.fill(types, String.class);
        try
        {
            plugin.loadClass(WorkbenchFramework.class.getPackage().getName() + ".TestWorkbench").getMethod(method, types)
                .invoke(null, (Object[]) arguments);
        }
        catch (InvocationTargetException e)
        {
            throw e.getCause();
        }
    }

    private void startFramework(File area) throws Exception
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
            // the bundles among the jars but the project's (the re-packed batik and jxpath too, from the repository or the reactor)
            String name = null;
            if (entry.endsWith(".jar"))
                try (JarFile jar = new JarFile(entry))
                {
                    name = jar.getManifest() == null ? null : jar.getManifest().getMainAttributes().getValue("Bundle-SymbolicName");
                }
            boolean bundle = name != null && !name.startsWith("com.altevio.") && !name.equals("pervasive.database") && !entry.matches(".*/(org/apache/xmlgraphics|xml-apis|commons-logging|commons-io|commons-jxpath)/.*");
            if (bundle && !entry.contains("/org.eclipse.osgi/") && !entry.contains("/osgi.annotation/"))
                bundles.add(context.installBundle("reference:file:" + entry));
        }
        File root = new File(System.getProperty("user.dir")).getParentFile().getParentFile();
        for (String module : new String[] {"bundles/com.altevio.core", "bundles/com.altevio.psql.utilities.javadti",
            "bundles/com.altevio.psql.utilities.core", "bundles/com.altevio.open.eclipse", "bundles/com.altevio.ui",
            "stubs/pervasive-database", "stubs/jdbc-driver", "bundles/com.altevio.psql.utilities.ui"})
            bundles.add(context.installBundle("reference:file:" + new File(root, module).getAbsolutePath()));
        for (Bundle bundle : bundles)
        {
            String name = bundle.getSymbolicName();
            boolean eager = name.equals("org.apache.felix.scr") || name.equals("org.eclipse.equinox.event")
                || name.equals("org.eclipse.core.runtime") || name.equals("org.eclipse.equinox.common");
            if (bundle.getHeaders().get("Fragment-Host") == null)
                bundle.start(eager ? 0 : Bundle.START_ACTIVATION_POLICY);
        }
        plugin = bundles.get(bundles.size() - 1);
    }
}
