/*
 * Declares the per-project holder of library configurations, which can create a library from a
 * name and provider name. of(project) gets it through the global manager.
 */
package ch.veltavan.ivy.library;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;

public interface IProjectLibraryConfigurationManager extends IProjectResourceDataModel<ILibraryConfiguration>
{
  public ILibraryConfiguration createLibrary(String name, String providerName);
  
  static IProjectLibraryConfigurationManager of(ProjectModel project)
  {
    return ILibraryConfigurationManager.instance().getProjectDataModelFor(project);
  }
}
