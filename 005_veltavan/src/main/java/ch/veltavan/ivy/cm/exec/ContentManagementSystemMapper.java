/*
 * Resolves a project model's content management system through the globally injected manager.
 */
package ch.veltavan.ivy.cm.exec;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.project.model.ProjectModel;

public interface ContentManagementSystemMapper
{
  static ContentManagementSystem from(ProjectModel project)
  {
    return ContentManagementManager.instance().cms(project);
  }
}
