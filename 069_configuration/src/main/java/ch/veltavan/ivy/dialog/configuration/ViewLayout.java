/*
 * Base for a named view layout that renders view content for a render hint. The two shorter
 * getViewContent overloads pass null for the arguments they omit and all end in the single
 * abstract three-argument variant.
 */
package ch.veltavan.ivy.dialog.configuration;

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

  public String getViewContent(String renderHint) throws Exception
  {
    return getViewContent(renderHint, null, null);
  }

  public String getViewContent(String renderHint, List<VariableDesc> formFields) throws Exception
  {
    return getViewContent(renderHint, null, formFields);
  }

  /**
   * Implementations must accept a null viewId and null formFields, because the shorter overloads
   * pass null for them.
   */
  public abstract String getViewContent(String renderHint, String viewId, List<VariableDesc> formFields) throws Exception;

  public abstract List<String> getLayouts();
  
  @Override
  public String toString()
  {
    return getLayoutName();
  }

}
