/*
 * Wraps one endpoint row: an address, a call order position and the id of the port type it serves.
 * Reads come from the cached row data. Writes go through executeDataManipulator, where each setter
 * returns the data to store. The port type is not held as an object but read again by id on every
 * getPortType call. Instances come from factory, which the owning WebService passes to its
 * endpoint child collection.
 */
package ch.veltavan.ivy.application.internal;

import ch.veltavan.ivy.application.internal.data.WebServiceEndpointData;
import ch.veltavan.ivy.application.internal.data.WebServicePortTypeData;
import ch.veltavan.ivy.application.restricted.IWebServiceEndpoint;
import ch.veltavan.ivy.application.restricted.IWebServicePortType;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;

import com.axonivy.jmx.MComposite;
import com.axonivy.jmx.MItem;

@MComposite
public class WebServiceEndpoint extends PersistentClientObjectWithLongKey<WebServiceEndpointData> implements IWebServiceEndpoint
{
  /**
   * Kept for getPortType, which needs the persistency service and the port type factory.
   */
  private ApplicationConfigurationManager applicationConfigurationManager;
  
  public static IPersistentClientObjectProvider<WebServiceEndpointData, WebServiceEndpoint> factory(ApplicationConfigurationManager applicationConfigurationManager)
  {
    return (handle) -> new WebServiceEndpoint(applicationConfigurationManager, handle);
  }
  
  private WebServiceEndpoint(ApplicationConfigurationManager manager, IPersistentObjectHandle<WebServiceEndpointData> objectHandle)
  {
    super(manager.getPersistencyService(), WebServiceEndpointData.class, objectHandle);
    this.applicationConfigurationManager = manager;
  }

  @Override
  @MItem
  public String getEndpointAddress() throws PersistencyException
  {
    return getData().getEndpointAddress();
  }

  @Override
  @MItem
  public int getCallOrderPosition() throws PersistencyException
  {
    return getData().getCallOrderPosition();
  }

  @Override
  public void setEndpointAddress(final String address) throws PersistencyException
  {
    // The setter's return value is the data the base class stores for this endpoint.
    executeDataManipulator(new DataManipulator<WebServiceEndpointData>(){
      @Override
      public WebServiceEndpointData manipulate(IPersistentTransaction transaction, WebServiceEndpointData data) 
              throws PersistencyException
      { 
        return data.setEndpointAddress(address);
      }
    });
  }

  @Override
  public void setCallOrderPosition(final int position) throws PersistencyException
  {
    executeDataManipulator(new DataManipulator<WebServiceEndpointData>(){
      @Override
      public WebServiceEndpointData manipulate(IPersistentTransaction transaction, WebServiceEndpointData data) 
              throws PersistencyException
      { 
        return data.setCallOrderPosition(position);
      }
    });
  }

  @Override
  public IWebServicePortType getPortType() throws PersistencyException
  {
    return (IWebServicePortType) execute(new ExecutableWithResult()
    {
      @SuppressWarnings("synthetic-access")
      @Override
      public Object execute(IPersistentTransaction transaction) throws PersistencyException
      {
        // Opens a handle on the port type row named by this endpoint's stored id, inside the same
        // transaction.
        IPersistentObjectHandle<WebServicePortTypeData> handle = 
                applicationConfigurationManager.getPersistencyService()
                        .getClassPersistencyService(WebServicePortTypeData.class)
                        .read(transaction, getData().getWebServicePortTypeId());
        // Wraps the handle with the port type provider, so a new WebServicePortType object is
        // built on each call.
        return WebServicePortType.factory(applicationConfigurationManager).getClientObject(handle);
      }
    });
  }

  /**
   * Exposed to JMX under "portName"; it costs one port type read per access.
   */
  @MItem(name="portName")
  public String getPortTypeName()
  {
    return getPortType().getPortType();
  }
  
  @Override
  public void setPortType(final IWebServicePortType portType) throws PersistencyException
  {
    executeDataManipulator(new DataManipulator<WebServiceEndpointData>(){
      @Override
      public WebServiceEndpointData manipulate(IPersistentTransaction transaction, WebServiceEndpointData data) 
              throws PersistencyException
      { 
        // Only the port type's id is stored; later getPortType calls resolve it again.
        return data.setWebServicePortTypeId(portType.getId());
      }
    });
  }
}
