package ch.veltavan.ivy.process.model.diagram;

import ch.veltavan.ivy.process.model.connector.Connector;

/**
 * Places a newly inserted element in the diagram.
 */
public interface LayoutUpdateService {

  /**
   * @param adjustElements whether the following elements are moved to make room for the inserted
   *          element
   */
  public void layout(boolean adjustElements);

  /**
   * @return true if the inserted element is placed onto an existing connector
   */
  public boolean insertedOnConnector();

  /**
   * @return the connector the inserted element is placed onto, or null
   */
  public Connector getConnector();

}
