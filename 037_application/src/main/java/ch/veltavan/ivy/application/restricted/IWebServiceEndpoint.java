package ch.veltavan.ivy.application.restricted;

import ch.veltavan.ivy.persistence.PersistencyException;

/**
 * The application's environment dependent web service port type URL.
 * 
 */
public interface IWebServiceEndpoint
{
  /**
   * To determine the configured parameter obligatory this position, the order
   * of these web service endpoints is used.
   * 
   * @return Returns call order position.
   * @throws PersistencyException
   */
  public abstract int getCallOrderPosition() throws PersistencyException;

  /**
   * Definiert die Aufrufreihenfolge der Endpoints. Hat dieser Endpoint
   * Verfügbarkeits-Info's gelten sie auch für alle anderen Endpoints.
   * 
   * @param callOrderPosition
   *          Positionsnummer für die Aufrufreihenfolge (startet mit 0)
   * @throws PersistencyException
   */
  public abstract void setCallOrderPosition(int callOrderPosition) throws PersistencyException;

  /**
   * Get the port type
   * 
   * @return The port type
   * @throws PersistencyException
   */
  public abstract IWebServicePortType getPortType() throws PersistencyException;

  /**
   * Set the port type
   * 
   * @param portType The port type
   * @throws PersistencyException
   */
  public abstract void setPortType(IWebServicePortType portType) throws PersistencyException;

  /**
   * Get the environment dependent URL of the service implementation. URL's that are not absolute or invalid gets filled
   * with the enviroments server address or a default, if unselected.
   * <p>
   * The protocol is taken from the WSDL dependent URL if no there is no default port expansion. If set the protocol is
   * taken from environment dependent URL.
   * </p>
   * <p>
   * Port expansions are taken from environment default port if not set. If set the port expansion gets removed.
   * </p>
   * <p>
   * Relative path elements in the URL are respected and taken over to the modified Url.
   * </p>
   * 
   * @return Returns the endpointAddress.
   * @throws PersistencyException
   */
  public abstract String getEndpointAddress() throws PersistencyException;

  /**
   * Set the environment dependent URL of the service implementation.
   * 
   * @param endpointAdress
   * @throws PersistencyException
   */
  public abstract void setEndpointAddress(String endpointAdress) throws PersistencyException;

  /** For internal use only. */
  public abstract long getId() throws PersistencyException;

  /**
   * @deprecated use {@link #getId()}
   */
  @Deprecated
  public abstract int getIdentifier() throws PersistencyException;

}
