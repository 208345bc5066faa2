/*
 * Provides the rich dialog descriptor data model. It registers with the provider manager under
 * DataModel.RICH_DIALOG_DESCRIPTOR and builds one ProjectRichDialogDescriptorManager for each
 * process model version it is asked for. It also decides which workspace files count as
 * descriptors and loads the descriptors of binary dialogs through a class loader. One
 * ObjectFactory and one JAXB marshaller bound to the descriptor model package are held here; the
 * descriptors created by this manager reach them through it. @StartAfter makes this provider start
 * only after the provider manager it registers with.
 */
package ch.veltavan.ivy.richdialog.config.internal.descriptor;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.configuration.internal.UserDialogManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.resource.datamodel.DataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.richdialog.config.IRichDialogDescriptor;
import ch.veltavan.ivy.richdialog.config.internal.descriptor.model.ObjectFactory;
import ch.veltavan.ivy.richdialog.config.internal.descriptor.model.RichDialogDescriptor;
import ch.veltavan.xml.SimpleJaxbMarshaller;

import com.google.inject.Inject;

import java.io.InputStream;

import javax.inject.Singleton;
import javax.xml.bind.JAXBException;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

@Singleton
@StartAfter(IResourceDataModelProviderManager.class)
public class RichDialogDescriptorManager extends AbstractResourceDataModelProvider<ProjectRichDialogDescriptorManager, IRichDialogDescriptor>
{
  /**
   * Handed out by getObjectFactory, so descriptors that reach it through this manager all use this
   * one instance.
   */
  private final ObjectFactory objectFactory = new ObjectFactory();

  /**
   * Package-private so RichDialogDescriptorRO.write can reuse it; it is built with this class's
   * class loader so JAXB can find the generated model classes of that package.
   */
  final SimpleJaxbMarshaller<RichDialogDescriptor> marshaller = new SimpleJaxbMarshaller<RichDialogDescriptor>(RichDialogDescriptor.class.getPackage().getName(), getClass().getClassLoader());

  @Inject
  RichDialogDescriptorManager(IResourceDataModelProviderManager _manager)
  {
    super(_manager, DataModel.RICH_DIALOG_DESCRIPTOR);
  }    
  
  ObjectFactory getObjectFactory()
  {
    return this.objectFactory;
  }

  @Override
  protected ProjectRichDialogDescriptorManager createProjectDataModel(IProcessModelVersion processModelVersion) throws ResourceDataModelException
  {
    assert processModelVersion != null : "Parameter processModelVersion must not be null";
    try
    {
      // A PersistencyException from building the project model is rewrapped, because this override
      // may only throw ResourceDataModelException.
      return new ProjectRichDialogDescriptorManager(this, processModelVersion, processModelVersion.getProject());
    }
    catch (PersistencyException ex)
    {
      throw new ResourceDataModelException(ex);
    }
  }

  @Override
  public boolean isDataModelResource(IResource resource)
  {
    if (resource == null || resource.getType() != IResource.FILE)
    {
      return false;
    }

    IFile file = (IFile)resource;
    // Prefixes a dot to the extension and compares; for a file without an extension
    // getFileExtension gives null, which appends as "null", so the test is false instead of
    // throwing.
    boolean isDescriptorFile = ".rddescriptor".equals(new StringBuilder(String.valueOf('.')).append(file.getFileExtension()).toString());
    // The extension alone is not enough: the file must also sit under a dialog root folder as
    // UserDialogManager judges it.
    if (isDescriptorFile && UserDialogManager.hasDialogRootFolder(resource))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public boolean hasDataModelResources(IFolder folder)
  {
    // A null folder yields false instead of being passed on.
    return folder == null ? false : UserDialogManager.hasDialogRootFolder(folder);
  }

  @Override
  protected void doStart(SubMonitor monitor) throws Exception
  {
    super.doStart(monitor);
  }
  
  @SuppressWarnings("resource")
  public IRichDialogDescriptor getDescriptorForBinary(String richDialogId, ClassLoader classLoader, SubProgressMonitor monitor) throws ResourceDataModelException
  {
    assert richDialogId != null : "Parameter richDialogId must not be null";
    assert classLoader != null : "Parameter classLoader must not be null";
    
    // Example: "a.b.Demo" gives pos 3 and name "Demo", so the lookup path becomes
    // "a/b/Demo/Demo.rddescriptor"; an id without dots such as "Demo" resolves to
    // "Demo/Demo.rddescriptor".
    int pos = richDialogId.lastIndexOf('.');
    String richDialogName;
    if(pos >= 0)
    {
        richDialogName = richDialogId.substring(pos+1);
    }
    else
    {
        richDialogName = richDialogId;
    }
    
    richDialogId = richDialogId.replace('.', '/');
    richDialogId = new StringBuilder(richDialogId).append('/').append(richDialogName).append(".rddescriptor").toString();

    // Resolved through the given class loader, so the descriptor must be on that loader's
    // classpath; a missing resource is reported as an exception, never returned as null.
    InputStream is = classLoader.getResourceAsStream(richDialogId);
    if (is == null)
    {
      throw new ResourceDataModelException("Descriptor of binary rich dialog not found");
    }
    try
    {
      // The loaded model is wrapped read-only, and the finally block closes the stream whether
      // unmarshalling succeeds or fails.
      return new RichDialogDescriptorRO(this, this.marshaller.load(is));
    }
    catch (JAXBException ex)
    {
      throw new ResourceDataModelException("Could not read descriptor", ex);
    }
    finally
    {
      IOUtils.closeQuietly(is);
    }
  }
}
