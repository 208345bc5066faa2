/*
 * Association connector whose target is the first element linked at its head end, or null when
 * nothing is linked there.
 */
package ch.veltavan.ivy.process.acl.connector;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.acl.BaseElementZ;
import ch.veltavan.ivy.process.model.connector.Association;

/**
 * Legacy ZObject based implementation of {@link ch.veltavan.ivy.process.model.connector.Association}
 */
public class AssociationZ extends ConnectorZ implements Association {

  public AssociationZ(ZObject object) {
    super(object);
  }

  @Override
  public BaseElementZ getTarget() {
    // false selects the head end; the source uses the tail end instead.
    return getConnectedProcessElements(false);
  }

}
