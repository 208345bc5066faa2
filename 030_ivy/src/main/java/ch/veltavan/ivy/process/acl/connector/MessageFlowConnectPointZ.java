/*
 * Wraps a legacy object as a message flow connect point, adding nothing beyond the base element
 * behaviour and the interface.
 */
package ch.veltavan.ivy.process.acl.connector;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.acl.BaseElementZ;
import ch.veltavan.ivy.process.model.connector.MessageFlowConnectPoint;

/**
 * Legacy ZObject based implementation of {@link MessageFlowConnectPoint}
 */
public class MessageFlowConnectPointZ extends BaseElementZ implements MessageFlowConnectPoint {

  public MessageFlowConnectPointZ(ZObject object) {
    super(object);
  }

}
