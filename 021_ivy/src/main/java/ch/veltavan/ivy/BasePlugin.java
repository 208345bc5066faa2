/*
 * Plugin activator that keeps its one instance in a static field for getDefault and, on bundle
 * start, sets the search index root folder to the plug-in's state location.
 */
package ch.veltavan.ivy;

import ch.veltavan.ivy.search.internal.SearchManager;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Base plugin.
 *
 */
public class BasePlugin extends Plugin
{
  private static BasePlugin sInstance = null;

  /**
   * Constructor
   */
  public BasePlugin()
  {
    // The assertion is only checked when assertions are enabled; otherwise a second construction
    // silently replaces the stored instance.
    assert sInstance==null : "Only one instance allowed";
    sInstance = this;
  }

  /**
   * Return default instance
   * @return instance
   */
  public static BasePlugin getDefault()
  {
    return sInstance;
  }

  /**
   * Start
   */
  @Override
  public void start(BundleContext context) throws Exception
  {
    super.start(context);
    // initialize the search engine
    BasePlugin.getDefault();
    // Runs after super.start, so the plug-in is started before its state location is asked for.
    SearchManager.setIndexRootFolder(BasePlugin.getDefault().getStateLocation()
            .toFile());   
  }

  @Override
  public void stop(BundleContext context) throws Exception
  {
    super.stop(context);
  }
}
