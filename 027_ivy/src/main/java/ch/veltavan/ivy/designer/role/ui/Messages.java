/*
 * Returns localized role UI strings from a resource bundle that is loaded once, when the class
 * initializes.
 */
package ch.veltavan.ivy.designer.role.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
  private static final String BUNDLE_NAME = "ch.veltavan.ivy.designer.role.ui.messages"; //$NON-NLS-1$

  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  private Messages()
  {
  }

  public static String getString(String key)
  {
    try
    {
      return RESOURCE_BUNDLE.getString(key);
    }
    catch (MissingResourceException e)
    {
      // An unknown key yields the key wrapped in exclamation marks, e.g. "!title!", so a missing
      // translation shows in the UI instead of throwing.
      return '!' + key + '!';
    }
  }
}
