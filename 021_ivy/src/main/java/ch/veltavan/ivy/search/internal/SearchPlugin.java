/*
 * On bundle start, directs SearchManager's index root folder to this plugin's workspace state
 * directory.
 */
package ch.veltavan.ivy.search.internal;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class SearchPlugin extends Plugin
{

  @Override
  public void start(BundleContext context) throws Exception
  {
    // Base start runs first, so the plugin is initialized before its state location is read.
    super.start(context);
    SearchManager.setIndexRootFolder(getStateLocation().toFile());
  }
}
