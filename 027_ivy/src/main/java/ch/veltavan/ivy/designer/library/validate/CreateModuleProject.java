/*
 * Creates an Ivy project for a Maven child module. It takes the group id and version from a POM
 * model and places the project at the location of the project that owns the POM file. forModule
 * loads the model from the POM itself, while the constructor accepts a model that is already
 * loaded.
 */
package ch.veltavan.ivy.designer.library.validate;

import ch.veltavan.ivy.library.Version;
import ch.veltavan.ivy.library.maven.module.PomModulesValidator;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.ivy.project.ProjectInitParameters;

import org.apache.maven.model.Model;
import org.eclipse.core.resources.IFile;

public class CreateModuleProject
{
  private final IFile pom;
  private final Model model;

  public static CreateModuleProject forModule(IFile resource)
  {
    return new CreateModuleProject(load(resource), resource);
  }
  
  private static Model load(IFile resource)
  {
    return PomModulesValidator.load(resource).model();
  }
  
  public CreateModuleProject(Model model, IFile pom)
  {
    this.model = model;
    this.pom = pom;
  }
  
  public IIvyProject create(String projectName)
  {
    // The requested name serves as both the project name and the id.
    ProjectInitParameters projectSpec =
            ProjectInitParameters.create(projectName)
              .groupId(model.getGroupId())
              .id(projectName)
              .version(new Version(model.getVersion()))
              .location(pom.getProject().getLocationURI())
              .toParams();
    return IIvyProjectManager.instance().createIvyProject(projectSpec);
  }
  
}
