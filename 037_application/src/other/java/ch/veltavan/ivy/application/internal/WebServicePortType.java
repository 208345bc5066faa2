/*
 * Wraps one port type row holding just a name. Reads return the cached row's name, and setPortType
 * changes it through executeDataManipulator. Instances come from factory, which WebService and
 * WebServiceEndpoint use to wrap port type rows.
 */
package ch.veltavan.ivy.application.internal;

import ch.veltavan.ivy.application.internal.data.WebServicePortTypeData;
import ch.veltavan.ivy.application.restricted.IWebServicePortType;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;

public class WebServicePortType extends PersistentClientObjectWithLongKey<WebServicePortTypeData> implements IWebServicePortType
{
  public static IPersistentClientObjectProvider<WebServicePortTypeData, WebServicePortType> factory(ApplicationConfigurationManager applicationConfigurationManager)
  {
    // The manager is used only to get the persistency service for the base class.
    return (handle) -> new WebServicePortType(applicationConfigurationManager, handle);
  }
  
  private WebServicePortType(ApplicationConfigurationManager manager, IPersistentObjectHandle<WebServicePortTypeData> objectHandle)
  {
    super(manager.getPersistencyService(), WebServicePortTypeData.class, objectHandle);
  }
  
  @Override
  public String getPortType() throws PersistencyException
  {
    return getData().getPortType();
  }

  @Override
  public void setPortType(final String portType) throws PersistencyException
  {
    executeDataManipulator(new DataManipulator<WebServicePortTypeData>()
    {
      @Override
      public WebServicePortTypeData manipulate(IPersistentTransaction transaction, WebServicePortTypeData data) 
              throws PersistencyException
      {
        // The returned data is what the base class stores, so the new name reaches every endpoint
        // that refers to this port type by id.
        return data.setPortType(portType);
      }
    });
  }
}
