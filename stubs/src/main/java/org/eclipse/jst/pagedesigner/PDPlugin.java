// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner;

import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;

/** The page designer plug-in: its id, preferences, images, messages and log. */
public final class PDPlugin
{
  private static final String PLUGIN_ID = "org.eclipse.jst.pagedesigner";
  private static final PDPlugin DEFAULT = new PDPlugin();
  private static final ILog LOG = Platform.getLog(PDPlugin.class);

  private final IPreferenceStore preferenceStore = new PreferenceStore();
  private final ImageRegistry images = new ImageRegistry();

  private PDPlugin()
  {
  }

  public static PDPlugin getDefault()
  {
    return DEFAULT;
  }

  public static String getPluginId()
  {
    return PLUGIN_ID;
  }

  /** the preferences (kept for the session) */
  public IPreferenceStore getPreferenceStore()
  {
    return preferenceStore;
  }

  /** the image of the plug-in's icons folder with the name, or the missing-image descriptor */
  public ImageDescriptor getImageDescriptor(String name)
  {
    ImageDescriptor descriptor = images.getDescriptor(name);
    if (descriptor == null)
    {
      URL url = PDPlugin.class.getResource("/icons/" + name);
      descriptor = url == null ? ImageDescriptor.getMissingImageDescriptor() : ImageDescriptor.createFromURL(url);
      images.put(name, descriptor);
    }
    return descriptor;
  }

  /** the message of the key, or the key itself when there is none */
  public static String getResourceString(String key)
  {
    try
    {
      return ResourceBundle.getBundle("org.eclipse.jst.pagedesigner.messages").getString(key);
    }
    catch (MissingResourceException ex)
    {
      return key;
    }
  }

  public static void log(String message, Throwable ex)
  {
    LOG.log(new Status(IStatus.ERROR, PLUGIN_ID, message, ex));
  }
}
