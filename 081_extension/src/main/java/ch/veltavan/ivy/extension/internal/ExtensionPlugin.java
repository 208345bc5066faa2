package ch.veltavan.ivy.extension.internal;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in of the extension support; gives access to the OSGi framework it runs in, e.g. to find
 * the bundles that contribute extensions.
 */
public class ExtensionPlugin extends Plugin {
  private static ExtensionPlugin plugin;

  private BundleContext bundleContext;

  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    bundleContext = context;
    plugin = this;
  }

  @Override
  public void stop(BundleContext context) throws Exception {
    plugin = null;
    bundleContext = null;
    super.stop(context);
  }

  /**
   * @return the started plug-in, null outside OSGi
   */
  public static ExtensionPlugin getDefault() {
    return plugin;
  }

  public BundleContext getBundleContext() {
    return bundleContext;
  }
}
