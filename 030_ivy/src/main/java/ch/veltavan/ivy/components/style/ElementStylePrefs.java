/*
 * Looks up a project's element styling choice in its ivy preferences and maps it to one of the
 * shared ElementStyle constants. BPMN is the default.
 */
package ch.veltavan.ivy.components.style;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.QualifiedName;

public class ElementStylePrefs
{
  public static final String PROCESS_PREFERENCE_PAGE_ID = "ch.veltavan.ivy.designer.preferences.editor.ProcessEditorPreferencePage";
  private static final String ELEMENT_STYLE = "ELEMENT_STYLE";
  private EclipsePreferences preferences;

  public ElementStylePrefs(IProject project)
  {
    preferences = EclipsePreferences.createIvyPrefsFor(project);
  }
  
  public ElementStyle getStyle()
  {
    return toStyle(getStyleType());
  }
  
  private ElementStyle.ElementStyleType getStyleType()
  {
    // The key combines the process editor preference page id with the element style name.
    QualifiedName styleKey = new QualifiedName(PROCESS_PREFERENCE_PAGE_ID, ELEMENT_STYLE);
    String rawStyle = preferences.get(styleKey);
    if (rawStyle == null)
    {
      return ElementStyle.ElementStyleType.BPMN;
    }
    // A missing value falls back to BPMN, but a stored value that is not an ElementStyleType name
    // makes valueOf throw IllegalArgumentException.
    return ElementStyle.ElementStyleType.valueOf(rawStyle);
  }
  
  private static ElementStyle toStyle(ElementStyle.ElementStyleType type)
  {
    switch (type)
    {
      case CLASSIC : return ElementStyle.CLASSIC_STYLING;
      // Every type other than CLASSIC, BPMN included, gets BPMN styling.
      default:
        return ElementStyle.BPMN_STYLING;
    } 
  }

}
