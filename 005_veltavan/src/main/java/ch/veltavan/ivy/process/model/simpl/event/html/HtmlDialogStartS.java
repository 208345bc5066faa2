/*
 * HTML dialog start built on CallableStartS that adds a guid string stored under the "guid" config
 * key, the same way HtmlDialogMethodStartS does.
 */
package ch.veltavan.ivy.process.model.simpl.event.html;

import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogStart;
import ch.veltavan.ivy.process.model.simpl.event.start.CallableStartS;

public class HtmlDialogStartS extends CallableStartS implements HtmlDialogStart
{

  public HtmlDialogStartS(ProcessNode node)
  {
    super(node);
  }

  @Override
  public void setGuid(String newGuid)
  {
    config().write("guid", newGuid);
  }

  @Override
  public String getGuid()
  {
    return config().read("guid");
  }

}
