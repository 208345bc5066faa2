package ch.veltavan.ivy.webservice.config;

import ch.veltavan.ivy.application.restricted.IWebServicePortType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.restricted.TableKeyCompatibilityConvertor;

/**
 * This class represents a port type
 */
public class WebServicePortType implements IWebServicePortType
{
  /**
   * The identifier of the port type.
   */
  private int identifier;

  /**
   * The port type, a qualified name of the form "{namespace}name"
   */
  private String portType;

  /**
   * The constructor of a WebServicePortType.
   * 
   * @param identifier
   * @param portType
   */
  public WebServicePortType(int identifier, String portType)
  {
    this.identifier = identifier;
    // The string is kept as given; the "{namespace}name" form is not checked here.
    this.portType = portType;
  }

  /**
   * @return The identifier of this port type.
   * @throws PersistencyException if an error occurs while accessing the persistency
   * @deprecated please use {@link #getId()}
   */
  @Deprecated
  public int getIdentifier() throws PersistencyException
  {
    // Deprecated int accessor, derived from getId rather than read from the field directly.
    return TableKeyCompatibilityConvertor.convertToInt(getId());
  }
  
  /**
   * Widens the int identifier to long; unlike the endpoint's getId it declares no
   * PersistencyException.
   */
  public long getId()
  {
    return identifier;
  }  

  /**
   * @return The value of this port type.
   * @throws PersistencyException PersistencyException if an error occurs while accessing the persistency
   */
  @Override
  public String getPortType() throws PersistencyException
  {
    return this.portType;
  }

  /**
   * @param _portType Set the value of this port type.
   * @throws PersistencyException PersistencyException if an error occurs while accessing the persistency
   */
  public void setPortType(String _portType) throws PersistencyException
  {
    // No validation; null is stored as is.
    this.portType = _portType;
  }
}
