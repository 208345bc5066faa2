/*
 * Adapts workspace objects to IIvyProject through the project manager. A resource or a resource
 * data model is first resolved to its Eclipse project. A process model version is handed to the
 * manager directly. Adapter types other than IIvyProject, and unrecognized source objects, give
 * null.
 */
package ch.veltavan.ivy.project.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;

public class IvyProjectAdapterFactory implements IAdapterFactory
{
	private IvyProjectManager manager;
	
	public IvyProjectAdapterFactory(IvyProjectManager manager)
	{
		this.manager = manager;
	}
	
  /**
   * The branches are checked in order. An object that is both an IResourceDataModel and an
   * IProjectResourceDataModel takes the storage-based branch.
   */
  public Object getAdapter(Object srcObject, Class adapterType)
  {
    if (adapterType == IIvyProject.class)
    {
        try
        {
            IProject project=null;
            if (srcObject instanceof IResource)
            {
                IResource res = (IResource) srcObject;
                project = res.getProject();
            }
            else if (srcObject instanceof IProcessModelVersion)
            {
                IProcessModelVersion pmv = (IProcessModelVersion) srcObject;
                // Process model versions skip the Eclipse project step and return the manager's
                // answer directly.
                return manager.getIvyProject(pmv);
            }
            else if (srcObject instanceof IResourceDataModel)
            {
                IResourceDataModel resourceDataModel = (IResourceDataModel) srcObject;
                project = resourceDataModel.getStorage().getProject();
            }
            else if (srcObject instanceof IProjectResourceDataModel)
            {
                IProjectResourceDataModel<?> projectResourceDataModel = (IProjectResourceDataModel<?>) srcObject;
                project = projectResourceDataModel.getProject();
            }
            // Reached when the source type matched no branch or a branch yielded no project.
            if (project == null)
            {
            	return null;
            }
            return manager.getIvyProject(project);
        }
        catch (PersistencyException ex)
        {
            // The adapter method cannot throw checked exceptions, so a persistence failure is
            // wrapped unchecked.
            throw new RuntimeException(ex);
        }
    }
      return null;
    }

    public Class<?>[] getAdapterList()
    {
        // IIvyProject is the only adapter type this factory declares.
        return new Class[] { IIvyProject.class };
    }
}
