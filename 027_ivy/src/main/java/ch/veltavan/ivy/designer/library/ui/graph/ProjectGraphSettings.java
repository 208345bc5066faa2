/*
 * Keeps the show-with-editor switch as the text "true" or "false" in the global Ivy preferences.
 * When nothing is stored, the read defaults to true, and any other stored text reads as false.
 */
package ch.veltavan.ivy.designer.library.ui.graph;

import ch.veltavan.ivy.components.style.EclipsePreferences;

import org.eclipse.core.runtime.QualifiedName;

public class ProjectGraphSettings
{
  private static final QualifiedName SHOW = new QualifiedName("ch.veltavan.ivy.project.graph.view",
          "SHOW_WHEN_EDITOR_IS_ACTIVATED");
  private final EclipsePreferences prefs = EclipsePreferences.createIvyPrefsGlobal();

  public boolean showGraphWhenEditorIsActivated()
  {
    return Boolean.parseBoolean(prefs.get(SHOW, Boolean.TRUE.toString()));
  }

  public void setShowGraphWhenEditorIsActivated(boolean doShow)
  {
    prefs.setGlobal(SHOW.getLocalName(), Boolean.toString(doShow));
  }
}
