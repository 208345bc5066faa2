/*
 * Wraps a connector element, adding nothing to the base wrapper beyond fixing the element type to
 * Connector.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.project.IIvyProject;

public class DataWrapperConnector extends DataWrapper<Connector>
{
  public DataWrapperConnector(Connector connector, IIvyProject ivyProject) {
    super(connector, ivyProject);
  }
}
