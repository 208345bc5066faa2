/*
 * Keeps the user dialog descriptors of one project. New descriptors are created in memory, and
 * existing ones are read from their storage; every descriptor is cached.
 * UserDialogDescriptorManager builds this class, and the UserDialogDescriptorRW instances it
 * produces reach that manager's object factory and marshaller through getProvider().
 */
package ch.veltavan.ivy.dialog.configuration.internal.descriptor;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.configuration.IUserDialogDescriptor;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectResourceDataModel;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

public class ProjectUserDialogDescriptorManager extends AbstractProjectResourceDataModel<IUserDialogDescriptor>
{
  ProjectUserDialogDescriptorManager(UserDialogDescriptorManager manager, IProcessModelVersion processModelVersion,
          IProject project)
  {
    super(manager, processModelVersion, project);
  }

  @Override
  protected IUserDialogDescriptor createNewDataModel(IDataModelStorage storage,
          IProgressMonitor monitor, Object... additionalCreationParameter)
          throws ResourceDataModelException
  {
    // The first extra creation parameter must be the view technology id as a String. An empty
    // array throws ArrayIndexOutOfBoundsException, and any other type throws ClassCastException.
    String viewTechnologyId = (String)additionalCreationParameter[0];

    // Creation is refused when the target storage already exists, so an existing descriptor file
    // is never replaced by an empty one.
    if (storage.exists())
    {
      throw new ResourceDataModelException("descriptor already exists");
    }
    UserDialogDescriptorRW descriptor = new UserDialogDescriptorRW(storage,(UserDialogDescriptorManager) getProvider(), viewTechnologyId);
    return descriptor;
  }

  protected String getResourceFileExtension()
  {
    return IUserDialogDescriptor.DESCRIPTORFILE_EXTENSION;
  }

  @Override
  protected IUserDialogDescriptor readDataModelFor(IDataModelStorage storage, IProgressMonitor monitor)
          throws ResourceDataModelException
  {
    UserDialogDescriptorRW descriptor = new UserDialogDescriptorRW(storage,(UserDialogDescriptorManager) getProvider());
    // The descriptor is built with empty data, and refresh is called on it before it is returned.
    descriptor.refresh();
    return descriptor;
  }

  @Override
  protected boolean shouldCacheDataModel(IUserDialogDescriptor dataModel)
  {
    // Caching is unconditional and does not depend on the descriptor's content.
    return true;
  }

  /**
   * Needs no setup when it is initialized.
   */
  public void initialize(IProgressMonitor monitor, Object... initParams)
  {
  }

}
