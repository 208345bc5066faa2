/*
 * Base for process element wrappers: adds the ProcessElement type to NodeElementZ and hands the
 * ZObject to it unchanged.
 */
package ch.veltavan.ivy.process.acl.element;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.acl.NodeElementZ;
import ch.veltavan.ivy.process.model.element.ProcessElement;

@SuppressWarnings("rawtypes")
public class ProcessElementZ extends NodeElementZ implements ProcessElement
{
  public ProcessElementZ(ZObject object)
  {
    super(object);
  }
}
