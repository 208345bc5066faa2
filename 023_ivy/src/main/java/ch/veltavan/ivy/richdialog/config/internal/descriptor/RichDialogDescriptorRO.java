/*
 * Wraps a descriptor model loaded from a binary rich dialog as a read-only IRichDialogDescriptor.
 * Each query is forwarded to a RichDialogDescriptorImpl built around the JAXB model. Each setter,
 * add and remove method, as well as save, load, refresh and setChanged, throws
 * UnsupportedOperationException with one shared message. write still serializes the model through
 * the owning manager's marshaller, and the object factory also comes from that manager. No
 * workspace resource, project or storage backs it, so those accessors return null, and the change
 * and mutability flags are constants.
 */
package ch.veltavan.ivy.richdialog.config.internal.descriptor;

import ch.veltavan.ivy.resource.datamodel.DataModel;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.richdialog.config.IRichDialogDescriptor;
import ch.veltavan.ivy.richdialog.config.iface.IRdAcceptedBroadcastEventDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdFiredEventDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;
import ch.veltavan.ivy.richdialog.config.internal.descriptor.model.ObjectFactory;
import ch.veltavan.ivy.richdialog.config.internal.descriptor.model.RichDialogDescriptor;
import ch.veltavan.util.PropertyValue;
import ch.veltavan.util.adapter.IvyAdapterManager;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.util.io.resource.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import javax.xml.bind.JAXBException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

class RichDialogDescriptorRO implements IRichDialogDescriptor, IRichDialogDescriptorChanger
{
  /**
   * One message for every rejected modification, so callers see the same wording whatever
   * operation they tried.
   */
  private static final String DIALOG_DESCRIPTOR_IS_READ_ONLY = "Dialog descriptor is read only";

  private RichDialogDescriptorManager manager;
  /**
   * Holds the parsed model and answers every read call; it is given this wrapper as its owner.
   */
  private RichDialogDescriptorImpl delegate;

  public RichDialogDescriptorRO(RichDialogDescriptorManager _manager, RichDialogDescriptor _descriptor)
  {
    assert _manager != null : "Parameter _manager must not be null";
    this.manager = _manager;
    assert _descriptor != null : "Parameter _descriptor must not be null";
    // The delegate is created with this wrapper first, then ensureDefaultStartMethodAvailabe runs
    // once here, so every later query sees the model after that step.
    this.delegate = new RichDialogDescriptorImpl(this, _descriptor);
    this.delegate.ensureDefaultStartMethodAvailabe();
  }

  @Override
  public boolean isReadOnly()
  {
    return true;
  }

  @Override
  public boolean isBinary()
  {
    return this.delegate.isBinary();
  }

  @Override
  public IRdAcceptedBroadcastEventDesc addAcceptedBroadcastEvent(IRdAcceptedBroadcastEventDesc e, boolean force)
  {
    throw new UnsupportedOperationException(DIALOG_DESCRIPTOR_IS_READ_ONLY);
  }

  @Override
  public IRdFiredEventDesc addFiredEvent(IRdFiredEventDesc e, boolean force)
  {
    throw new UnsupportedOperationException(DIALOG_DESCRIPTOR_IS_READ_ONLY);
  }

  @Override
  public IRdMethodDesc addMethod(IRdMethodDesc m, boolean force)
  {
    throw new UnsupportedOperationException(DIALOG_DESCRIPTOR_IS_READ_ONLY);
  }

  @Override
  public IRdAcceptedBroadcastEventDesc getAcceptedBroadcastEventByName(String name)
  {
    return this.delegate.getAcceptedBroadcastEvent(name);
  }

  @Override
  public Set<IRdAcceptedBroadcastEventDesc> getAcceptedBroadcastEvents()
  {
    return this.delegate.getAcceptedBroadcastEvents();
  }

  @Override
  public IRdFiredEventDesc getFiredEventByName(String name)
  {
    return this.delegate.getFiredEvent(name);
  }

  @Override
  public Set<IRdFiredEventDesc> getFiredEvents()
  {
    return this.delegate.getFiredEvents();
  }

  @Override
  public IRdMethodDesc getMethodBySignature(MethodSignature signature)
  {
    return this.delegate.getMethodBySignature(signature);
  }

  @Override
  public Set<IRdMethodDesc> getMethods()
  {
    return this.delegate.getMethods();
  }

  @Override
  public String getProperty(String key)
  {
    return this.delegate.getProperty(key);
  }

  @Override
  public Set<PropertyValue<String>> getProperties()
  {
    return this.delegate.getProperties();
  }

  @Override
  public void removeAcceptedBroadcastEvent(IRdAcceptedBroadcastEventDesc broadcastEvent)
  {
    throw new UnsupportedOperationException(DIALOG_DESCRIPTOR_IS_READ_ONLY);
  }

  @Override
  public void removeFiredEvent(IRdFiredEventDesc event)
  {
    throw new UnsupportedOperationException(DIALOG_DESCRIPTOR_IS_READ_ONLY);
  }

  @Override
  public void removeMethod(IRdMethodDesc method)
  {
    throw new UnsupportedOperationException(DIALOG_DESCRIPTOR_IS_READ_ONLY);
  }

  @Override
  public void setProperty(String key, String value)
  {
    throw new UnsupportedOperationException(DIALOG_DESCRIPTOR_IS_READ_ONLY);
  }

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
    // Forwards to save(IProgressMonitor), which throws, so this form fails in the same way.
    save(null);
  }

  @Override
  public void load(InputStream newContent)
  {
    throw new UnsupportedOperationException(DIALOG_DESCRIPTOR_IS_READ_ONLY);
  }

  @Override
  public void write(OutputStream output) throws IOException
  {
    try
    {
      // Permitted despite read-only status because it only reads the model, marshalling it with
      // the manager's shared marshaller; a JAXBException is rethrown as ResourceDataModelException
      // with the cause kept.
      manager.marshaller.save(delegate.getData(), output);
    }
    catch (JAXBException ex)
    {
      throw new ResourceDataModelException("Cannot write rich dialog descriptor", ex);
    }
  }

  public boolean canModify(Object context)
  {
    // Fixed answer whatever the context, matching isReadOnly and isImmutable.
    return false;
  }

  public boolean isImmutable()
  {
    return true;
  }

  @Override
  public IResource getResource()
  {
    // No workspace file backs a descriptor read from a class loader, so callers must handle null
    // here, as also from project and getStorage.
    return null;
  }

  /**
   * Like the resource, none: the model comes from a binary dialog.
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

  public DataModel getDataModelKind()
  {
    return DataModel.RICH_DIALOG_DESCRIPTOR;
  }

  public boolean isSynchron()
  {
    // Constant false, like hasChanged; nothing in this wrapper tracks a backing source.
    return false;
  }

  public void refresh()
  {
    throw new UnsupportedOperationException(DIALOG_DESCRIPTOR_IS_READ_ONLY);
  }

  public Object getAdapter(Class adapter)
  {
    // Adaptation is handed entirely to the global IvyAdapterManager, with this wrapper as the
    // adaptable object.
    return IvyAdapterManager.getAdapterManager().getAdapter(this, adapter);
  }

  @Override
  public RichDialogDescriptorManager getManager()
  {
    return this.manager;
  }

  @Override
  public void setChanged(Object source)
  {
    throw new UnsupportedOperationException(DIALOG_DESCRIPTOR_IS_READ_ONLY);
  }

  @Override
  public Set<IRdMethodDesc> getStartMethods()
  {
    return this.delegate.getStartMethods();
  }

  @Override
  public ObjectFactory getObjectFactory()
  {
    // Resolved through getManager, so the factory is always the single instance held by the owning
    // manager.
    return getManager().getObjectFactory();
  }

  @Override
  public String getDescription()
  {
    return this.delegate.getDescription();
  }

  @Override
  public String getTags()
  {
    return this.delegate.getTags();
  }
  
  @Override
  public void setDescription(String description)
  {
    throw new UnsupportedOperationException(DIALOG_DESCRIPTOR_IS_READ_ONLY);
  }

  @Override
  public void setTags(String tags)
  {
    throw new UnsupportedOperationException(DIALOG_DESCRIPTOR_IS_READ_ONLY);
  }

	@Override
	public Boolean isAutoScreenshot()
	{
		// Passed through unchanged from the delegate; as a Boolean object it is not turned into a
		// primitive here.
		return this.delegate.isAutoScreenshot();
	}

	@Override
	public void setAutoScreenshot(Boolean on)
	{
		throw new UnsupportedOperationException(DIALOG_DESCRIPTOR_IS_READ_ONLY);
	}

	@Override
	public String getViewTechnology()
	{
		// Read-only passthrough; the matching setter below rejects any change.
		return this.delegate.getViewTechnology();
	}

	@Override
	public IDataModelStorage getStorage()
	{
		// No storage backs a binary descriptor, in line with getResource returning null.
		return null;
	}

	@Override
	public void setViewTechnology(String viewTechnology)
	{
		throw new UnsupportedOperationException(DIALOG_DESCRIPTOR_IS_READ_ONLY);
	}
}
