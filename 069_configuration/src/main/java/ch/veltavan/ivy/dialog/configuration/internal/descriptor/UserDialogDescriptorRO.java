/*
 * Wraps descriptor data that is already in memory as a descriptor that cannot change. save, load,
 * refresh, setChanged and both setters throw UnsupportedOperationException, while queries go to a
 * UserDialogDescriptorImpl built over the data. Storage, resource and project are all null, yet
 * write can still serialize the data through the manager's marshaller.
 */
package ch.veltavan.ivy.dialog.configuration.internal.descriptor;

import ch.veltavan.ivy.dialog.configuration.IUserDialogDescriptor;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.dialog.configuration.internal.descriptor.model.ObjectFactory;
import ch.veltavan.ivy.dialog.configuration.internal.descriptor.model.RichDialogDescriptor;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.util.adapter.IvyAdapterManager;
import ch.veltavan.util.io.resource.Resource;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import javax.xml.bind.JAXBException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * User Dialog descriptor implementation for readOnly cases
 */
class UserDialogDescriptorRO implements IUserDialogDescriptor, IDialogDescriptorChanger
{

  private static final String DIALOG_DESCRIPTOR_IS_READ_ONLY = "Dialog descriptor is read only";

  private final UserDialogDescriptorManager manager;
  private final UserDialogDescriptorImpl delegate;

  public UserDialogDescriptorRO(UserDialogDescriptorManager manager, RichDialogDescriptor descriptor)
  {
    this.manager = manager;
    // Passing this as the changer lets the delegate cast it back to IUserDialogDescriptor when it
    // looks up methods.
    this.delegate = new UserDialogDescriptorImpl(this, descriptor);
  }
  
  @Override
  public boolean isReadOnly()
  {
    return true;
  }

  @Override
  public IUdMethodDesc getMethodBySignature(MethodSignature sig)
  {
    return delegate.getMethodBySignature(sig);
  }

  @Override
  public IUdMethodDesc getMethodBySignature(CallSignature sig)
  {
    return delegate.getMethodBySignature(sig);
  }

  @Override
  public Set<IUdMethodDesc> getMethods()
  {
    return delegate.getMethods();
  }

  /**
   * Since nothing can change it, it never reports unsaved changes.
   */
  public boolean hasChanged()
  {
    return false;
  }

  @Override
  public void save(IProgressMonitor monitor)
  {
    throw new UnsupportedOperationException(DIALOG_DESCRIPTOR_IS_READ_ONLY);
  }

  @Override
  public void save()
  {
    // Delegates to save(IProgressMonitor), so it throws the same UnsupportedOperationException.
    save(null);
  }

  @Override
  public void load(InputStream newContent)
  {
    throw new UnsupportedOperationException(DIALOG_DESCRIPTOR_IS_READ_ONLY);
  }

  @Override
  public void write(OutputStream output)
  {
    try
    {
      // Writing is allowed even though the descriptor is read-only: the held data is marshalled
      // straight into the caller's stream, and a JAXB failure becomes a
      // ResourceDataModelException.
      manager.marshaller.save(delegate.getData(), output);
    }
    catch (JAXBException ex)
    {
      throw new ResourceDataModelException("Cannot write user dialog descriptor", ex);
    }
  }

  public boolean canModify(Object context)
  {
    // No context may modify it.
    return false;
  }

  public boolean isImmutable()
  {
    return true;
  }

  public IResource getResource()
  {
    // No workspace resource backs this descriptor.
    return null;
  }

  /**
   * Like the resource, none: the data comes from the caller.
   */
  @Override
  public Resource resource()
  {
    return null;
  }

  @Override
  public Project project()
  {
    return null;
  }

  public boolean isSynchron()
  {
    return false;
  }

  public void refresh()
  {
    throw new UnsupportedOperationException(DIALOG_DESCRIPTOR_IS_READ_ONLY);
  }

  public <T> T getAdapter(Class<T> adapter)
  {
    // The shared adapter manager does the lookup; the cast to T is unchecked.
    return (T) IvyAdapterManager.getAdapterManager().getAdapter(this, adapter);
  }

  @Override
  public UserDialogDescriptorManager getManager()
  {
    return manager;
  }

  @Override
  public void setChanged(Object source)
  {
    throw new UnsupportedOperationException(DIALOG_DESCRIPTOR_IS_READ_ONLY);
  }

  @Override
  public Set<IUdMethodDesc> getStartMethods()
  {
    return delegate.getStartMethods();
  }

  @Override
  public ObjectFactory getObjectFactory()
  {
    // Uses the manager's single object factory.
    return getManager().getObjectFactory();
  }

  @Override
  public String getViewTechnology()
  {
    return delegate.getViewTechnology();
  }
  
  @Override
  public IDataModelStorage getStorage()
  {
    // No storage backs it, so callers asking for a location get null.
    return null;
  }

  @Override
  public void setViewTechnology(String viewTechnology)
  {
    throw new UnsupportedOperationException(DIALOG_DESCRIPTOR_IS_READ_ONLY);
  }

  @Override
  public void setDescription(String description)
  {
    throw new UnsupportedOperationException(DIALOG_DESCRIPTOR_IS_READ_ONLY);
  }

  @Override
  public String getDescription()
  {
    return delegate.getDescription();
  }
}
