/*
 * Reacts to connection changes on a Join gateway by building a ConnectorVarNames for it and
 * calling updateIn, with a new instance on each call.
 */
package ch.veltavan.ivy.process.model.service.connect.handler;

import ch.veltavan.ivy.process.model.element.gateway.Join;
import ch.veltavan.ivy.process.model.service.connect.ConnectElement;
import ch.veltavan.ivy.process.model.service.connect.ConnectorVarNames;

public class JoinHandler extends ConnectElement<Join> {
  public JoinHandler() {
    super(Join.class);
  }

  @Override
  public void connectionsChanged(Join element) {
    new ConnectorVarNames(element).updateIn();
  }
}
