package ch.veltavan.ivy.process.acl.connector;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.acl.NodeElementZ;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.connector.MessageFlow;

/**
 * Legacy ZObject based implementation of {@link MessageFlow}
 */
public class MessageFlowZ extends ConnectorZ implements MessageFlow {

  public MessageFlowZ(ZObject object) {
    super(object);
  }

  /**
   * Typed as a node element: the first element linked at the head end, or null when none is
   * linked.
   */
  public NodeElementZ getTargetNode() {
    return getConnectedProcessElements(false);
  }

  @Override
  public BaseElement getTarget() {
    // Delegates so that both accessors resolve the same head-end element.
    return getTargetNode();
  }

}
