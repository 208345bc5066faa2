package ch.veltavan.ivy.webservice.config;

import ch.veltavan.ivy.application.restricted.IWebServiceEndpoint;
import ch.veltavan.ivy.application.restricted.IWebServicePortType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.restricted.TableKeyCompatibilityConvertor;

/**
 * An endpoint for a web service to be called
 */
public class WebServiceEndpoint implements IWebServiceEndpoint
{
  /**
   * The order position in which an endpoint has to be called in the collection of endpoints of an web service.
   */
  private int callOrderPosition;

  /**
   * The endpoint address of the endpoint of the web service.
   */
  private String endpointAddress;

  /**
   * The porttype of the endpoint of the web service.
   */
  private IWebServicePortType portType;

  /**
   * The constructor of a WebServiceEndpoint
   * 
   * @param callOrderPosition
   * @param endpointAddress
   * @param portType
   */
  public WebServiceEndpoint(int callOrderPosition, String endpointAddress, IWebServicePortType portType)
  {
    // Values are stored as given with no checks, so a null address or port type is accepted and
    // positions may repeat or be negative.
    this.callOrderPosition = callOrderPosition;
    this.endpointAddress = endpointAddress;
    this.portType = portType;
  }

  /**
   * @return This endpoint's ID.
   * @throws PersistencyException if an error occurs while accessing the persistency
   * @deprecated please use {@link #getId()}
   */
  @Deprecated
  public int getIdentifier() throws PersistencyException
  {
    // Narrows the long from getId to an int through the compatibility converter; new code should
    // call getId.
    return TableKeyCompatibilityConvertor.convertToInt(getId());
  }
  
  /**
   * @return This endpoint's ID.
   * @throws PersistencyException if an error occurs while accessing the persistency
   */
  public long getId() throws PersistencyException
  {
    return 0;
  }

  /**
   * @return The order position for this endpoint within the collection of the endpoints of a web
   *         service.
   * @throws PersistencyException PersistencyException if an error occurs while accessing the persistency
   */
  @Override
  public int getCallOrderPosition() throws PersistencyException
  {
    // Endpoints with smaller positions are called first, as the setter documents; this class does
    // not keep positions unique.
    return this.callOrderPosition;
  }

  /**
   * @return The adress of this endpoint.
   * @throws PersistencyException PersistencyException if an error occurs while accessing the persistency
   */
  public String getEndpointAddress() throws PersistencyException
  {
    return this.endpointAddress;
  }

  /**
   * @return The port type of this endpoint.
   * @throws PersistencyException PersistencyException if an error occurs while accessing the persistency
   */
  public IWebServicePortType getPortType() throws PersistencyException
  {
    // Returns the same instance passed in, so changes made through it are visible to every holder
    // of it.
    return this.portType;
  }

  /**
   * @param _callOrderPosition Set the position within the list of endpoints, small values first.
   * @throws PersistencyException PersistencyException if an error occurs while accessing the persistency
   */
  public void setCallOrderPosition(int _callOrderPosition) throws PersistencyException
  {
    // Only the field changes; re-sorting the collection of endpoints that holds this one is left
    // to the caller.
    this.callOrderPosition = _callOrderPosition;
  }

  /**
   * @param _address The Endpoint-address of the endpoint of the web service.
   * @throws PersistencyException PersistencyException if an error occurs while accessing the persistency
   */
  public void setEndpointAddress(String _address) throws PersistencyException
  {
    this.endpointAddress = _address;
  }

  /**
   * @param _portType Set the port type of the endpoint of the web service.
   * @throws PersistencyException PersistencyException if an error occurs while accessing the persistency
   */
  public void setPortType(IWebServicePortType _portType) throws PersistencyException
  {
    this.portType = _portType;
  }
}
