/*
 * A plain task end event; all of its behaviour comes from the aspect-backed process element base.
 */
package ch.veltavan.ivy.process.acl.element.event.end;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.acl.element.ProcessElementZ;
import ch.veltavan.ivy.process.model.element.event.end.TaskEnd;

public class TaskEndZ extends ProcessElementZ implements TaskEnd {

  public TaskEndZ(ZObject object) {
    super(object);
  }

}
