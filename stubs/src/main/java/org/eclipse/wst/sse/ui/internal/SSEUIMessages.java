// Stand-in for the Eclipse web tools structured source editing (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.sse.ui.internal;

import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** The texts of the structured source editor. */
public final class SSEUIMessages
{
  private static final String BUNDLE_NAME = "org.eclipse.wst.sse.ui.internal.SSEUIPluginResources";

  private SSEUIMessages()
  {
  }

  /** the bundle of the texts; an empty one when none is shipped */
  public static ResourceBundle getResourceBundle()
  {
    try
    {
      return ResourceBundle.getBundle(BUNDLE_NAME);
    }
    catch (MissingResourceException ex)
    {
      return new ListResourceBundle()
      {
        @Override
        protected Object[][] getContents()
        {
          return new Object[0][];
        }
      };
    }
  }
}
