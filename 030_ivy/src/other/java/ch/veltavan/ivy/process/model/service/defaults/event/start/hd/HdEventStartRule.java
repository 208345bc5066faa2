/*
 * Sets defaults on an HTML dialog event start: the label is UniqueNameService's next name for
 * "event" rather than a signature name, and the element gets a new GUID.
 */
package ch.veltavan.ivy.process.model.service.defaults.event.start.hd;

import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogEventStart;
import ch.veltavan.ivy.process.model.service.UniqueNameService;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;
import ch.veltavan.util.GuidUtil;

public class HdEventStartRule extends DefaultInscriptionService.TypedDefaultValueRule<HtmlDialogEventStart>
{
  public HdEventStartRule()
  {
    super(HtmlDialogEventStart.class);
  }

  @Override
  public void setDefault(HtmlDialogEventStart element)
  {
    String nextName = new UniqueNameService(element).getNextName("event");
    element.getShape().getLabel().setText(nextName);
    // Each call draws a fresh GUID, so applying the defaults again replaces any previous one.
    element.setGuid(GuidUtil.generateID());
  }
}
