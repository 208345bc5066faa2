/*
 * Creates, reads and caches rich dialog descriptors for one project, stored in resources with the
 * ".rddescriptor" extension. A new descriptor needs the view technology id as its first extra
 * creation parameter and fails if its storage already exists. Descriptors read from storage are
 * refreshed before they are returned. The descriptor manager passed in as provider is given to
 * every descriptor.
 */
package ch.veltavan.ivy.richdialog.config.internal.descriptor;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectResourceDataModel;
import ch.veltavan.ivy.richdialog.config.IRichDialogDescriptor;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

class ProjectRichDialogDescriptorManager extends AbstractProjectResourceDataModel<IRichDialogDescriptor>
{
  ProjectRichDialogDescriptorManager(RichDialogDescriptorManager manager,
          IProcessModelVersion processModelVersion,
          IProject project)
  {
    super(manager, processModelVersion, project);
  }

  @Override
  protected IRichDialogDescriptor createNewDataModel(IDataModelStorage storage, IProgressMonitor monitor, Object... additionalCreationParameter) throws ResourceDataModelException
  {
    // The first extra parameter must be a String; if it is missing, an
    // ArrayIndexOutOfBoundsException follows, and if it has another type, a ClassCastException.
    String viewTechnologyId = (String)additionalCreationParameter[0];
    if (storage.exists())
    {
      throw new ResourceDataModelException("RichDialog descriptor already exists");
    }
    // The provider is cast back to RichDialogDescriptorManager, which is the type the constructor
    // receives.
    RichDialogDescriptorRW descriptor = new RichDialogDescriptorRW(storage, (RichDialogDescriptorManager)getProvider(), viewTechnologyId);
    return descriptor;
  }

  protected String getResourceFileExtension()
  {
    return ".rddescriptor";
  }

  @Override
  protected IRichDialogDescriptor readDataModelFor(IDataModelStorage storage, IProgressMonitor monitor) throws ResourceDataModelException
  {
    RichDialogDescriptorRW descriptor = new RichDialogDescriptorRW(storage, (RichDialogDescriptorManager)getProvider());
    // Loads the stored content now, so callers never get an unread descriptor.
    descriptor.refresh();
    return descriptor;
  }

  public void initialize(IProgressMonitor monitor, Object... initParams)
  {
    // nothing to do
  }

  @Override
  protected boolean shouldCacheDataModel(IRichDialogDescriptor dataModel)
  {
    // Every descriptor is cached, whatever its content.
    return true;
  }
}
