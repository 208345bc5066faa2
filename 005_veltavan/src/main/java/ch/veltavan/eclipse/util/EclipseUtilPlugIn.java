package ch.veltavan.eclipse.util;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in of the Eclipse utilities; gives access to the OSGi framework it runs in.
 */
public class EclipseUtilPlugIn extends Plugin
{
  public static final String PLUGIN_ID = "ch.veltavan.eclipse.util";

  private static EclipseUtilPlugIn plugin;

  private BundleContext bundleContext;

  @Override
  public void start(BundleContext context) throws Exception
  {
    super.start(context);
    bundleContext = context;
    plugin = this;
  }

  @Override
  public void stop(BundleContext context) throws Exception
  {
    plugin = null;
    bundleContext = null;
    super.stop(context);
  }

  /**
   * @return the started plug-in, null outside OSGi
   */
  public static EclipseUtilPlugIn getDefault()
  {
    return plugin;
  }

  public BundleContext getBundleContext()
  {
    return bundleContext;
  }
}
