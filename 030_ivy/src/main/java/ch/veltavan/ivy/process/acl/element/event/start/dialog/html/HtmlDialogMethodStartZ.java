/*
 * Wraps a legacy ZObject as an HTML dialog method start. It passes the object unchanged to the
 * dialog method start base and adds no behaviour of its own.
 */
package ch.veltavan.ivy.process.acl.element.event.start.dialog.html;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.acl.element.event.start.dialog.DialogMethodStartZ;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogMethodStart;

public class HtmlDialogMethodStartZ extends DialogMethodStartZ implements HtmlDialogMethodStart
{

  public HtmlDialogMethodStartZ(ZObject object)
  {
    super(object);
  }  

}
