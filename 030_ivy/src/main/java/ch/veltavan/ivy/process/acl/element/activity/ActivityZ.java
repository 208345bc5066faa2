/*
 * Base for activity elements backed by a ZObject: the object is handed to ProcessElementZ, and
 * boundary() builds a new BoundaryEventService for this activity on every call.
 */
package ch.veltavan.ivy.process.acl.element.activity;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.acl.element.ProcessElementZ;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.element.activity.service.BoundaryEventService;

public abstract class ActivityZ extends ProcessElementZ implements Activity
{
  protected ActivityZ(ZObject impl)
  {
    super(impl);
  }

  @Override
  public BoundaryEventService boundary()
  {
    return new BoundaryEventService(this);
  }
}
