/*
 * Base for a named view layout that renders a dialog's view content, optionally for a chosen page
 * layout and form fields. toString returns the layout name.
 */
package ch.veltavan.ivy.dialog.view.layout;

import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;

import java.util.List;

public abstract class ViewLayout
{
  private final String layoutName;

  public ViewLayout(String layoutName)
  {
    this.layoutName = layoutName;
  }

  public String getLayoutName()
  {
    return layoutName;
  }

  /**
   * These overloads pass null for the page layout and, here, the form fields, so implementations
   * receive those nulls.
   */
  public String getViewContent(String dialogName)
  {
    return getViewContent(dialogName, null, null);
  }

  public String getViewContent(String dialogName, List<VariableDesc> formFields)
  {
    return getViewContent(dialogName, null, formFields);
  }

  public abstract String getViewContent(String dialogName, String layoutName, List<VariableDesc> formFields);

  public abstract List<String> getLayouts();

  @Override
  public String toString()
  {
    return getLayoutName();
  }
}
