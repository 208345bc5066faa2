/*
 * Contract for supplying the view layouts available to a project.
 */
package ch.veltavan.ivy.dialog.view.layout;

import ch.veltavan.ivy.project.model.Project;

import java.util.List;

public interface IViewLayoutProvider
{
  List<ViewLayout> getViewLayouts(Project project);
}
