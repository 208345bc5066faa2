/*
 * Descriptor that can be edited and saved, backed by a storage location. Its content is a
 * RichDialogDescriptor held in a UserDialogDescriptorImpl delegate, which also answers the read
 * queries. load replaces that data with what the manager's JAXB marshaller parses from a stream,
 * and write marshals it back. Each setter edits the data in place and then calls setChanged.
 */
package ch.veltavan.ivy.dialog.configuration.internal.descriptor;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.IUserDialogDescriptor;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.dialog.configuration.internal.descriptor.model.ObjectFactory;
import ch.veltavan.ivy.dialog.configuration.internal.descriptor.model.Property;
import ch.veltavan.ivy.dialog.configuration.internal.descriptor.model.RichDialogDescriptor;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogMethodStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractSavableResourceDataModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBException;

public class UserDialogDescriptorRW extends AbstractSavableResourceDataModel
        implements
        IUserDialogDescriptor, IDialogDescriptorChanger
{
  private final UserDialogDescriptorImpl delegate;

  /**
   * Starts from an empty data object, which load fills.
   */
  UserDialogDescriptorRW(IDataModelStorage storage, UserDialogDescriptorManager manager)
  {
    super(storage, manager);
    RichDialogDescriptor data = getManager().getObjectFactory().createRichDialogDescriptor();
    delegate = new UserDialogDescriptorImpl(this, data);
  }
  
  /**
   * Used for new descriptors: the initial data holds a single viewTechnology property with the
   * given identifier, so getViewTechnology returns it before anything is saved.
   */
  UserDialogDescriptorRW(IDataModelStorage storage, UserDialogDescriptorManager manager, String viewTechnologyIdentifier)
  {
    super(storage, manager);
    
    // create initial data
    RichDialogDescriptor data = getManager().getObjectFactory().createRichDialogDescriptor();
    Property viewTechnology = new Property();
    viewTechnology.setName("viewTechnology");
    viewTechnology.setValue(viewTechnologyIdentifier);
    data.getProperties().add(viewTechnology);
    delegate = new UserDialogDescriptorImpl(this, data);
  }

  @Override
  public boolean isReadOnly()
  {
    return false;
  }

  @Override
  public UserDialogDescriptorManager getManager()
  {
    // Both constructors pass a UserDialogDescriptorManager as the provider, which is what makes
    // this cast hold.
    return (UserDialogDescriptorManager) super.getProvider();
  }

  public RichDialogDescriptor getData()
  {
    return delegate.getData();
  }

  public void load(InputStream in) throws IOException,
          ResourceDataModelException
  {
    try
    {
      // The parsed object replaces the current data as a whole. On a JAXB error, setData is never
      // reached, so the old data stays and a ResourceDataModelException is thrown.
      delegate.setData(getManager().marshaller.load(in));
    }
    catch (JAXBException ex)
    {
      throw new ResourceDataModelException("Cannot read dialog descriptor file", ex);
    }
  }
  
  public void write(OutputStream out) throws IOException,
          ResourceDataModelException
  {
    try
    {
      // The whole document is first marshalled into memory, so a JAXB failure surfaces before any
      // byte reaches the output stream.
      out.write(writeJaxbContentToMemory());
    }
    catch (JAXBException ex)
    {
      throw new ResourceDataModelException("Cannot save dialog descriptor", ex);
    }
  }

  private byte[] writeJaxbContentToMemory() throws JAXBException, IOException
  {
    // Save file to memory
    try (ByteArrayOutputStream memoryOutStream = new ByteArrayOutputStream())
    {
      getManager().marshaller.save(delegate.getData(), memoryOutStream);
      byte[] bytes = memoryOutStream.toByteArray();
      return bytes;
    }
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
    // Resolves the owning dialog and searches its process deeply for HTML dialog method starts,
    // wrapping each one in a ProcessStartMethod. Without a process, the set is empty.
    IUserDialog userDialog = InterfaceAdapter.getDialog(this);
    var processRdm = userDialog.getProcess();
    if (processRdm == null)
    {
      return Set.of();
    }
    List<HtmlDialogMethodStart> starts = processRdm.getModel().search().type(HtmlDialogMethodStart.class).findDeep();
    return starts.stream()
            .map(ProcessStartMethod::new)
            .collect(Collectors.toSet());
  }
  
  @Override
  public Set<IUdMethodDesc> getStartMethods()
  {
    return delegate.getStartMethods();
  }

  @Override
  public ObjectFactory getObjectFactory()
  {
    return getManager().getObjectFactory();
  }

  @Override
  public String getViewTechnology()
  {
    return delegate.getViewTechnology();
  }

  @Override
  public void setViewTechnology(String viewTechnology)
  {
    // An existing viewTechnology property is updated in place, and the first match ends the
    // method. A new property is appended only when none exists, so this method never adds a second
    // entry for the key. Either path marks the descriptor changed.
    for (Property prop : delegate.getData().getProperties())
    {
      if ("viewTechnology".equals(prop.getName()))
      {
        prop.setValue(viewTechnology);
        setChanged(this);
        return;
      }
    }
    Property prop = getManager().getObjectFactory().createProperty();
    prop.setName("viewTechnology");
    prop.setValue(viewTechnology);
    delegate.getData().getProperties().add(prop);
    setChanged(this);
  }

  @Override
  public void setDescription(String description)
  {
    // The value, even null, goes straight into the data, and the descriptor is then marked
    // changed.
    delegate.getData().setDescription(description);
    setChanged(this);
  }

  @Override
  public String getDescription()
  {
    return delegate.getDescription();
  }
}
