/*
 * Wraps a legacy ZObject as an HTML dialog event start. It passes the object unchanged to the
 * dialog event start base and adds no behaviour of its own.
 */
package ch.veltavan.ivy.process.acl.element.event.start.dialog.html;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.acl.element.event.start.dialog.DialogEventStartZ;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogEventStart;

public class HtmlDialogEventStartZ extends DialogEventStartZ implements HtmlDialogEventStart
{

  public HtmlDialogEventStartZ(ZObject object)
  {
    super(object);
  }  
  
}
