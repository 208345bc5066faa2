/*
 * Global singleton provider for user dialog descriptors. It creates one
 * ProjectUserDialogDescriptorManager per process model version and decides which workspace files
 * and folders hold descriptors. It also owns the JAXB object factory and the marshaller that the
 * descriptors use to build, read and write their RichDialogDescriptor data.
 */
package ch.veltavan.ivy.dialog.configuration.internal.descriptor;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.configuration.IUserDialogDescriptor;
import ch.veltavan.ivy.dialog.configuration.IUserDialogDescriptorManager;
import ch.veltavan.ivy.dialog.configuration.internal.UserDialogManager;
import ch.veltavan.ivy.dialog.configuration.internal.descriptor.model.ObjectFactory;
import ch.veltavan.ivy.dialog.configuration.internal.descriptor.model.RichDialogDescriptor;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.xml.SimpleJaxbMarshaller;

import com.google.inject.Inject;

import javax.inject.Singleton;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

@Singleton
public class UserDialogDescriptorManager
        extends
        AbstractResourceDataModelProvider<ProjectUserDialogDescriptorManager, IUserDialogDescriptor>
        implements
        IUserDialogDescriptorManager
{
  private final ObjectFactory objectFactory = new ObjectFactory();
  /**
   * Package-visible so that both the read-only and the read-write descriptors save and load
   * through this one marshaller instance.
   */
  final SimpleJaxbMarshaller<RichDialogDescriptor> marshaller = createJaxbMarshaller();

  @Inject
  UserDialogDescriptorManager(IResourceDataModelProviderManager manager)
  {
    super(manager,
            "User Dialog Description",
            ProjectUserDialogDescriptorManager.class);
  }

  /**
   * The JAXB context is built from the package of the RichDialogDescriptor model classes and uses
   * this class's class loader, so those classes can be resolved.
   */
  public static SimpleJaxbMarshaller<RichDialogDescriptor> createJaxbMarshaller()
  {
    return new SimpleJaxbMarshaller<>(RichDialogDescriptor.class.getPackage().getName(),
            UserDialogDescriptorManager.class.getClassLoader());
  }

  ObjectFactory getObjectFactory()
  {
    return objectFactory;
  }

  @Override
  protected ProjectUserDialogDescriptorManager createProjectDataModel(IProcessModelVersion processModelVersion)
          throws ResourceDataModelException
  {
    try
    {
      return new ProjectUserDialogDescriptorManager(this, processModelVersion,
              processModelVersion.getProject());
    }
    catch (PersistencyException ex)
    {
      // A PersistencyException raised while the project model is built is wrapped in the
      // provider's ResourceDataModelException.
      throw new ResourceDataModelException(ex);
    }
  }

  public boolean isDataModelResource(IResource resource)
  {
    if ((resource != null) && (resource.getType() == IResource.FILE))
    {
      IFile file = (IFile) resource;
      // getFileExtension returns the extension without its dot, so a dot is added before the
      // comparison: Form.rddescriptor gives rddescriptor, which becomes .rddescriptor and matches.
      boolean isDescriptorFile = IUserDialogDescriptor.DESCRIPTORFILE_EXTENSION
              .equals("." + file.getFileExtension());
      // A file with the right extension counts only when it also lies under a dialog root folder;
      // null resources and non-file resources never count.
      if (isDescriptorFile && UserDialogManager.hasDialogRootFolder(resource))
      {
        return true;
      }
      return false;
    }
    return false;
  }

  public boolean hasDataModelResources(IFolder folder)
  {
    // A folder can hold descriptors only when it has a dialog root folder; null gives false.
    return folder == null ? false : UserDialogManager.hasDialogRootFolder(folder);
  }
}
