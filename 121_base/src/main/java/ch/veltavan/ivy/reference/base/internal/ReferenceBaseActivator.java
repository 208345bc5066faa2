/*
 * Bundle activator that publishes the running instance through getDefault and ties the
 * ReferenceManager's workspace listener and save participant to the bundle lifecycle.
 */
package ch.veltavan.ivy.reference.base.internal;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class ReferenceBaseActivator extends Plugin
{
  public final static String PLUGIN_ID = "ch.veltavan.ivy.reference.base";

  // The shared instance
  private static ReferenceBaseActivator plugin;
  
  @Override
  public void start(BundleContext context) throws Exception
  {
    super.start(context);
    plugin = this;
    // plugin is set before registration, because saving the cache reads the state location through
    // getDefault.
    ReferenceManager.getInstance().startup();
  }

  @Override
  public void stop(BundleContext context) throws Exception
  {
    ReferenceManager.getInstance().shutdown();
    plugin = null;
    super.stop(context);
  }

  /**
   * Returns the shared instance
   * 
   * @return the shared instance
   */
  public static ReferenceBaseActivator getDefault()
  {
    return plugin;
  }
}
