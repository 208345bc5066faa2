/*
 * Abstract base that ties ProcessElementZ's aspect access to the StartEvent model type for start
 * event adapters.
 */
package ch.veltavan.ivy.process.acl.element.event.start;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.acl.element.ProcessElementZ;
import ch.veltavan.ivy.process.model.element.event.start.StartEvent;

public abstract class StartEventZ extends ProcessElementZ implements StartEvent
{
  protected StartEventZ(ZObject object)
  {
    super(object);
  }
}
