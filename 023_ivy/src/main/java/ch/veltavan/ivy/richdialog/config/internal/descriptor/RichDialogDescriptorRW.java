/*
 * Provides an editable rich dialog descriptor whose state is a JAXB model held by a
 * RichDialogDescriptorImpl delegate. Read methods forward to the delegate, while each mutator
 * edits the delegate's model lists directly and then calls setChanged. doRefresh replaces the
 * model with one loaded from storage by the manager's marshaller, and doSave marshals the current
 * model back to storage. One constructor builds a new descriptor with default properties. The
 * other starts with an empty model that is meant to be filled by a later refresh from the existing
 * file.
 */
package ch.veltavan.ivy.richdialog.config.internal.descriptor;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractSavableResourceDataModel;
import ch.veltavan.ivy.richdialog.config.IRichDialogDescriptor;
import ch.veltavan.ivy.richdialog.config.iface.IRdAcceptedBroadcastEventDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdFiredEventDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodParameterDesc;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;
import ch.veltavan.ivy.richdialog.config.internal.descriptor.model.AcceptedBroadcast;
import ch.veltavan.ivy.richdialog.config.internal.descriptor.model.FiredEvent;
import ch.veltavan.ivy.richdialog.config.internal.descriptor.model.InterfaceMethod;
import ch.veltavan.ivy.richdialog.config.internal.descriptor.model.ObjectFactory;
import ch.veltavan.ivy.richdialog.config.internal.descriptor.model.Property;
import ch.veltavan.ivy.richdialog.config.internal.descriptor.model.RichDialogDescriptor;
import ch.veltavan.util.GuidUtil;
import ch.veltavan.util.PropertyValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBException;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Implementation of the rich dialog descriptor work form
 *
 */
public class RichDialogDescriptorRW extends AbstractSavableResourceDataModel implements IRichDialogDescriptor, IRichDialogDescriptorChanger
{
  /**
   * Holds the JAXB model that is loaded and saved; the add, remove and set methods below change
   * its lists in place.
   */
  private RichDialogDescriptorImpl delegate;

  /**
   * Constructor for creation
   * @param aStorage storage
   * @param manager manager
   */
  RichDialogDescriptorRW(IDataModelStorage aStorage, RichDialogDescriptorManager manager,
          String viewTechnologyIdentifier)
  {
    super(aStorage, manager);
    // The creation constructor requires that the storage does not exist yet; the constructor for
    // existing files asserts the opposite.
    assert !aStorage.exists() : "Resource must not exist for creation. Wrong constructor?";
    
    RichDialogDescriptor data = getManager().getObjectFactory().createRichDialogDescriptor();
    // New descriptors start with auto screenshot turned on, so isAutoScreenshot never has to apply
    // its lazy default to them.
    data.setAutoScreenshot(true);
    
    Property versionProperty = new Property();
    versionProperty.setName("version");
    versionProperty.setReadOnly(true);
    versionProperty.setValue("1");
    
    Property uuidProperty = new Property();
    uuidProperty.setName("guid");
    uuidProperty.setReadOnly(true);
    uuidProperty.setValue(GuidUtil.generateID());
    
    Property binaryProperty = new Property();
    binaryProperty.setName("binary");
    binaryProperty.setReadOnly(true);
    // The flag is stored as the text produced by String.valueOf(false), because property values
    // are strings.
    binaryProperty.setValue(String.valueOf(false));

    Property viewTechnologyProperty = new Property();
    viewTechnologyProperty.setName("viewTechnology");
    viewTechnologyProperty.setReadOnly(true);
    viewTechnologyProperty.setValue(viewTechnologyIdentifier);
    
    // The list order, guid, version, binary then viewTechnology, differs from the order of
    // construction above and is the order in which the model holds them.
    data.getProperties().add(uuidProperty);
    data.getProperties().add(versionProperty);
    data.getProperties().add(binaryProperty);
    data.getProperties().add(viewTechnologyProperty);
    delegate = new RichDialogDescriptorImpl(this, data);
  }

  /**
   * Constructor for existing rich dialog descriptor file
   * @param storage storage
   * @param manager manager
   */
  RichDialogDescriptorRW(IDataModelStorage storage, RichDialogDescriptorManager manager)
  {
    super(storage, manager);
    assert storage.exists() : "Resource must exist for instantiation. Wrong constructor?";
    // The model starts empty and is only replaced when doRefresh calls setData with the loaded
    // file content.
    RichDialogDescriptor data = getManager().getObjectFactory().createRichDialogDescriptor();
    delegate = new RichDialogDescriptorImpl(this, data);
  }

  @Override
  public boolean isReadOnly()
  {
    // Always false, since this class is the writable form of the descriptor.
    return false;
  }

  @Override
  public boolean isBinary()
  {
    return delegate.isBinary();
  }

  @Override
  public Set<IRdAcceptedBroadcastEventDesc> getAcceptedBroadcastEvents()
  {
    return delegate.getAcceptedBroadcastEvents();
  }

  @Override
  public RichDialogDescriptorManager getManager()
  {
    // The provider given to super is the manager, so this cast holds for both constructors.
    return (RichDialogDescriptorManager)getProvider();
  }

  @Override
  protected void doRefresh() throws ResourceDataModelException
  {
    // The stream is closed by try-with-resources, and any failure is wrapped. setData runs only
    // after a successful load, so a broken file leaves the previous model in place.
    try(InputStream source = getStorage().getContents())
    {
      RichDialogDescriptor data = getManager().marshaller.load(source); // use JAXB
      delegate.setData(data);
    }
    catch (Exception ex)
    {
      throw new ResourceDataModelException("Cannot read rich dialog descriptor file", ex);
    }
  }

  @Override
  protected void doSave() throws ResourceDataModelException
  {
    // No caller monitor is available here, so one is requested from EclipseUtil with a null
    // argument.
    IProgressMonitor monitor = EclipseUtil.ensureProgressMonitor(null);
    try
    {
      // The whole model is marshalled to bytes before the storage output stream is opened, so a
      // marshalling error throws before the file is written to at all.
      try(InputStream memoryIn = new ByteArrayInputStream(writeJaxbContentToMemory()))
      {
        try(OutputStream fileOut = getStorage().getContentOutputStream(monitor))
        {
          IOUtils.copy(memoryIn, fileOut);          
        }
      }
    }
    catch (Exception ex)
    {
      throw new ResourceDataModelException("Cannot save rich dialog descriptor", ex);
    }
  }

  private byte[] writeJaxbContentToMemory() throws JAXBException, IOException
  {
    try(ByteArrayOutputStream memoryOutStream = new ByteArrayOutputStream())
    {
      getManager().marshaller.save(delegate.getData(), memoryOutStream);
      return memoryOutStream.toByteArray();
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public IRdAcceptedBroadcastEventDesc addAcceptedBroadcastEvent(IRdAcceptedBroadcastEventDesc aBroadcastEvent, boolean overwrite)
  {
    // Duplicates are found through the descriptors' equals. Without overwrite the call returns
    // null and changes nothing. With overwrite the old entry is removed and the new one is
    // appended at the end of the list.
    if (getAcceptedBroadcastEvents().contains(aBroadcastEvent))
    {
      if (!overwrite)
      {
        return null;
      }
      removeAcceptedBroadcastEvent(aBroadcastEvent);
    }

    AcceptedBroadcast newBroadcastEvent = getManager().getObjectFactory().createAcceptedBroadcast();
    newBroadcastEvent.setName(aBroadcastEvent.getName());
    newBroadcastEvent.setDescription(aBroadcastEvent.getDescription());
    delegate.getData().getAcceptedBroadcasts().add(newBroadcastEvent);
    setChanged(this);

    // The JAXB copy only gets a name and a description, so the parameter is applied afterwards
    // through the returned descriptor, which is bound to this changer.
    IRdAcceptedBroadcastEventDesc retValue = RdAcceptedBroadcastEventDesc.create(this, newBroadcastEvent);
    retValue.setParameter(aBroadcastEvent.getParameter());
    return retValue;
  }

  @SuppressWarnings("unchecked")
  @Override
  public IRdFiredEventDesc addFiredEvent(IRdFiredEventDesc aFiredEvent, boolean overwrite)
  {
    if (getFiredEvents().contains(aFiredEvent))
    {
      if (!overwrite)
      {
        return null;
      }
      removeFiredEvent(aFiredEvent);
    }
    IRdFiredEventDesc.BroadcastScope scope = aFiredEvent.getBroadcastScope();
    FiredEvent newEvent = getManager().getObjectFactory().createFiredEvent();
    newEvent.setName(aFiredEvent.getName());
    newEvent.setDescription(aFiredEvent.getDescription());
    // A null scope is stored as null; any other scope is stored as its toString text.
    newEvent.setScope(scope == null ? null : scope.toString());
    delegate.getData().getFiredEvents().add(newEvent);
    setChanged(this);

    IRdFiredEventDesc retValue = RdFiredEventDesc.create(this, newEvent);
    retValue.setParameter(aFiredEvent.getParameter());
    return retValue;
  }

  @SuppressWarnings("unchecked")
  @Override
  public IRdMethodDesc addMethod(IRdMethodDesc m, boolean overwrite)
  {
    // An existing method is looked for among both the interface methods and the start methods.
    if (getMethods().contains(m) || getStartMethods().contains(m))
    {
      if (!overwrite)
      {
        return null;
      }
      removeMethod(m);
    }
    
    InterfaceMethod newMethod = getManager().getObjectFactory().createInterfaceMethod();
    newMethod.setName(m.getName());
    newMethod.setDescription(m.getDescription());
    
    // The start flag decides which of the two model lists receives the method.
    if (m.isStartMethod())
    {
      delegate.getData().getStartMethods().add(newMethod);
    }
    else
    {
      delegate.getData().getInterfaceMethods().add(newMethod);
    }
    setChanged(this);

    // create a result based on the resolved and persisted method
    IRdMethodDesc retValue = RdMethodDesc.create(this, newMethod, m.isStartMethod());
    List<IRdMethodParameterDesc> ins = m.getInputParameterDescriptions();
    for (IRdMethodParameterDesc in : ins)
    {
      // Every input parameter is passed the same position argument, which is the list size minus
      // one, so three inputs each pass 2.
      IRdMethodParameterDesc p = retValue.addInputParameter(in.getName(), in.getType(), in.getDescription(), ins.size() - 1);
      p.setNullPermitted(in.isNullPermitted());
    }
    List<IRdMethodParameterDesc> outs = m.getOutputParameterDescriptions();
    for (IRdMethodParameterDesc out : outs)
    {
      IRdMethodParameterDesc p = retValue.addOutputParameter(out.getName(), out.getType(), out.getDescription(), outs.size() - 1);
     // Output parameters are added the same way, with outs.size() - 1 as the position argument for
     // each one.
     p.setNullPermitted(out.isNullPermitted());
    }

    return retValue;
  }

  @Override
  public IRdAcceptedBroadcastEventDesc getAcceptedBroadcastEventByName(String name)
  {
    return delegate.getAcceptedBroadcastEvent(name);
  }

  @Override
  public IRdFiredEventDesc getFiredEventByName(String name)
  {
    return delegate.getFiredEvent(name);
  }

  @Override
  public Set<IRdFiredEventDesc> getFiredEvents()
  {
    return delegate.getFiredEvents();
  }

  @Override
  public IRdMethodDesc getMethodBySignature(MethodSignature signature)
  {
    return delegate.getMethodBySignature(signature);
  }

  @Override
  public Set<IRdMethodDesc> getMethods()
  {
    return delegate.getMethods();
  }

  @Override
  public String getProperty(String key)
  {
    return delegate.getProperty(key);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void removeAcceptedBroadcastEvent(IRdAcceptedBroadcastEventDesc broadcastEventToDelete)
  {
    assert broadcastEventToDelete != null : "Parameter broadcastEvent must not be null";

    // Each stored entry is wrapped in a descriptor with no changer, only so that equals can
    // compare it. The break stops the loop after the first match, and it must run before the next
    // step of the for-each, because the list was just changed.
    for (AcceptedBroadcast broadcastEvent : delegate.getData().getAcceptedBroadcasts())
    {
      IRdAcceptedBroadcastEventDesc resultEvent = RdAcceptedBroadcastEventDesc.create(null, broadcastEvent);
      if (broadcastEventToDelete.equals(resultEvent))
      {
        delegate.getData().getAcceptedBroadcasts().remove(broadcastEvent);
        setChanged(this);
        break;
      }
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public void removeFiredEvent(IRdFiredEventDesc eventToDelete)
  {
    assert eventToDelete != null : "Parameter event must not be null";

    for (FiredEvent event : delegate.getData().getFiredEvents())
    {
      IRdFiredEventDesc resultEvent = RdFiredEventDesc.create(null, event);
      if (eventToDelete.equals(resultEvent))
      {
        delegate.getData().getFiredEvents().remove(event);
        setChanged(this);
        break;
      }
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public void removeMethod(IRdMethodDesc methodToDelete)
  {
    assert methodToDelete != null : "Parameter method must not be null";

    // Only the list that matches the descriptor's start flag is searched.
    List<InterfaceMethod> methodList = (methodToDelete.isStartMethod()) ? delegate.getData().getStartMethods() : delegate.getData().getInterfaceMethods();
    
    for (InterfaceMethod method : methodList)
    {
      IRdMethodDesc resultMethod = RdMethodDesc.create(null, method, methodToDelete.isStartMethod());
      if (methodToDelete.equals(resultMethod))
      {
        methodList.remove(method);
        setChanged(this);
        break;
      }
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public void setProperty(String key, String value)
  {
    assert key != null : "Parameter key must not be null";

    for (Property prop : delegate.getData().getProperties())
    {
      if (prop.getName().equals(key))
      {
        // The value is only written, and the change only flagged, when it really differs, with
        // null handled on both sides. Setting "version" to "1" on a new descriptor does nothing.
        // The read-only flag is not checked here.
        if ((value == null && prop.getValue() != null) || (value != null && !value.equals(prop.getValue())))
        {
          prop.setValue(value);
          setChanged(this);
        }
        return;
      }
    }
    // An unknown key is appended as a new writable property.
    Property property = getManager().getObjectFactory().createProperty();
    property.setName(key);
    property.setValue(value);
    property.setReadOnly(false);

    delegate.getData().getProperties().add(property);
    setChanged(this);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void setChanged(Object aSource)
  {
    super.setChanged(aSource);
  }

  @Override
  public Set<PropertyValue<String>> getProperties()
  {
    return delegate.getProperties();
  }

  @Override
  public Set<IRdMethodDesc> getStartMethods()
  {
    return delegate.getStartMethods();
  }

  @Override
  public ObjectFactory getObjectFactory()
  {
    // The factory is taken from the manager, so it needs the provider to be a
    // RichDialogDescriptorManager.
    return getManager().getObjectFactory();
  }

  @Override
  public String getDescription()
  {
    return delegate.getDescription();
  }

  @Override
  public String getTags()
  {
    return delegate.getTags();
  }

  @Override
  public void setDescription(String description)
  {
    delegate.setDescription(description);
    // The change is flagged even when the new description equals the old one.
    setChanged(this);
  }

  @Override
  public void setTags(String tags)
  {
    delegate.setTags(tags);
    setChanged(this);
  }

  @Override
  @SuppressWarnings("cast")
  public Boolean isAutoScreenshot()
  {
    // Some stored models may have no auto screenshot flag. In that case the flag is set to true
    // and saved right away. A failed save is ignored, so the value still reads as true in memory.
    if (delegate.isAutoScreenshot() == null)
    {
      setAutoScreenshot(true);
      try
      {
        save(null);
      }
      catch (ResourceDataModelException e)
      {
      	// silent 
      }
    }
    return delegate.isAutoScreenshot();
  }

  @Override
  public void setAutoScreenshot(Boolean autoScreenshot)
  {
    delegate.setAutoScreenshot(autoScreenshot);
    // The Boolean true is passed here as the change source, unlike the other mutators, which pass
    // this.
    setChanged(true);
  }

  @Override
  public String getViewTechnology()
  {
    return delegate.getViewTechnology();
  }

  @Override
  public void setViewTechnology(String viewTechnology)
  {
    // The view technology is kept as a property, so it follows setProperty's rules: it only
    // changes when different, and it is added if missing.
    setProperty("viewTechnology", viewTechnology);
  }
}
