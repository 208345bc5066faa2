package ch.veltavan.ivy.application.restricted;

import ch.veltavan.ivy.persistence.PersistencyException;

/** A web services port type. */
public interface IWebServicePortType
{
  /**
   * Get the port type.
   * 
   * @return The port type.
   * @throws PersistencyException
   */
  public abstract String getPortType() throws PersistencyException;

  /**
   * Set the port type.
   * 
   * @param portType
   *          The port type.
   * @throws PersistencyException
   */
  public abstract void setPortType(String portType) throws PersistencyException;

  /** For internal use only. */
  public abstract long getId();

  /**
   * @deprecated use {@link #getId()}
   */
  @Deprecated
  public abstract int getIdentifier();
}
