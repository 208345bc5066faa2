/*
 * Exposes a wrapped ZObject as a GenericActivity; all behaviour comes from ProcessElementZ, and
 * the constructor passes the object straight up.
 */
package ch.veltavan.ivy.process.acl.element.activity;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.acl.element.ProcessElementZ;
import ch.veltavan.ivy.process.model.element.activity.GenericActivity;

public class GenericActivityZ extends ProcessElementZ implements GenericActivity
{
  public GenericActivityZ(ZObject object)
  {
    super(object);
  }
}
