/*
 * Turns the wizard state into workspace resources. It creates the Ivy project from the name, ids,
 * namespace and location. It then writes the provider, description and required libraries into the
 * project's library configuration and saves it. The new project and the configuration resource are
 * returned after a forced, synchronous Maven (m2e) update of the project. Persistence failures are
 * rethrown as resource data model exceptions.
 */
package ch.veltavan.ivy.designer.project.ui.wizard;

import ch.veltavan.ivy.designer.m2e.M2eProjectIntegration;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.ivy.project.ProjectInitParameters;
import ch.veltavan.ivy.resource.AbstractResourceCreator;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;

public class NewProjectResourceCreator extends AbstractResourceCreator
{
  private final NewIvyProjectWizardState state;
  /**
   * Filled in creation order: the project first, then the library configuration resource.
   */
  protected final List<IResource> created = new ArrayList<>();
  protected IIvyProject ivyProject;
  
  public NewProjectResourceCreator(NewIvyProjectWizardState fState)
  {
    state = fState;
  }

  @Override
  public IResource[] createResourcesInternal() throws ResourceDataModelException
  {
    try
    {
      createProjectInternal();
      // Runs after the configuration has been saved, on the calling thread, with a monitor that
      // reports nothing.
      M2eProjectIntegration.update(new IProject[] {ivyProject.getProject()}).forced()
        .runSync(new NullProgressMonitor());
      return created.toArray(IResource[]::new);
    }
    catch (PersistencyException ex)
    {
      throw new ResourceDataModelException(ex);
    }
  }
  
  protected IProject createProjectInternal()
  {
    ivyProject = createProject();
    IProject project = ivyProject.getProject();
    created.add(project);
    
    // Needs the ivyProject field set by the preceding line.
    ILibraryConfiguration library = updatePom();
    created.add(library.getResource());
    return project;
  }
  
  private IIvyProject createProject()
  {
    return IIvyProjectManager.instance().createIvyProject(toInitParams());
  }

  private ProjectInitParameters toInitParams()
  {
    return ProjectInitParameters.create(state.projectName)
            .groupId(state.groupId)
            .id(state.projectId)
            .defaultDataClassNamespace(state.defaultNamespace)
            .location(state.location)
            .toParams();
  }

  private ILibraryConfiguration updatePom()
  {
    ILibraryConfiguration library = ILibraryConfiguration.of(ivyProject.project());
    addDeploymentInformation(library);
    library.save();
    return library;
  }

  /**
   * Overridable. Required libraries are appended in list order, which is the order the user
   * checked them.
   */
  protected void addDeploymentInformation(ILibraryConfiguration library)
  {
    library.setProviderName(state.provider);
    library.setDescription(state.description);
    state.requiredLibraries.forEach(library::addRequiredLibrarySpecification);
  }

}
