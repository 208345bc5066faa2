/*
 * Gives the resource bundle named after this class's fully qualified name; the find/replace action
 * reads its texts from it. Loading happens when the class is first initialized.
 */
package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript;

import java.util.ResourceBundle;

public class FindAndReplaceEditorActionResourceBundle
{
  public static final String BUNDLE_NAME = FindAndReplaceEditorActionResourceBundle.class.getName();

  public static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  private FindAndReplaceEditorActionResourceBundle()
  {}
}
