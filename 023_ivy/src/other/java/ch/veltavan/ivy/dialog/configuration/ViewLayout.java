package ch.veltavan.ivy.dialog.configuration;

import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;

import java.util.List;

/**
 * This class can be implemented by third parties, to add a generation algorithm
 * for a facelet file.
 *
 * The class is responsible for providing the content of the facelet file created.
 */
public abstract class ViewLayout
{

  private final String layoutName;

  /**
   * @param layoutName - name of the layout
   */
  public ViewLayout(String layoutName)
  {
    this.layoutName = layoutName;
  }

  public String getLayoutName()
  {
    return layoutName;
  }

  /**
   * Provides the content of the facelet file without any data class fields.
   *
   * @param dialogName name of the user dialog to be created
   * 
   * @return the content of the facelet file as {@link String}
   */
  public String getViewContent(String dialogName)
          throws Exception
  {
    // Passes null for the fields, so implementations must accept a null dataClassFields list.
    return  getViewContent(dialogName, null);
  }

  /**
   * Provides the content of the facelet file.
   *
   * @param dialogName name of the user dialog to be created
   * @param dataClassFields variables that should appear in the generated content, may be null
   * 
   * @return the content of the facelet file as {@link String}
   */
  public abstract String getViewContent(String dialogName, List<VariableDesc> dataClassFields)
          throws Exception;

  /**
   * String rendering shows the layout name.
   */
  @Override
  public String toString()
  {
    return getLayoutName();
  }

}
