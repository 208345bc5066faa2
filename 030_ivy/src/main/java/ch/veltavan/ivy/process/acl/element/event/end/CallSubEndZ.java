/*
 * The end event of a callable sub process; it adds nothing to the generic aspect-backed process
 * element.
 */
package ch.veltavan.ivy.process.acl.element.event.end;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.acl.element.ProcessElementZ;
import ch.veltavan.ivy.process.model.element.event.end.CallSubEnd;

public class CallSubEndZ extends ProcessElementZ implements CallSubEnd {

  public CallSubEndZ(ZObject legacyZObject) {
    super(legacyZObject);
  }

}
