/*
 * Reacts to connection changes on a Split gateway by building a ConnectorVarNames for it and
 * calling updateOut, with a new instance on each call.
 */
package ch.veltavan.ivy.process.model.service.connect.handler;

import ch.veltavan.ivy.process.model.element.gateway.Split;
import ch.veltavan.ivy.process.model.service.connect.ConnectElement;
import ch.veltavan.ivy.process.model.service.connect.ConnectorVarNames;

public class SplitHandler extends ConnectElement<Split> {
  public SplitHandler() {
    super(Split.class);
  }

  @Override
  public void connectionsChanged(Split element) {
    new ConnectorVarNames(element).updateOut();
  }
}
