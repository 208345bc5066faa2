// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.editors.actions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** The texts of the page designer's actions, read from the bundle of this class's name. */
public final class ActionsMessages
{
  private static final String BUNDLE_NAME = "org.eclipse.jst.pagedesigner.editors.actions.ActionsMessages";

  private ActionsMessages()
  {
  }

  /** the text of the key, or the key itself when the bundle has none */
  public static String getString(String key)
  {
    try
    {
      return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
    }
    catch (MissingResourceException ex)
    {
      return key;
    }
  }
}
