/*
 * HTML dialog method start built on CallableStartS. It adds only a guid string, kept in the node
 * config under the "guid" key; the rest comes from the callable start base.
 */
package ch.veltavan.ivy.process.model.simpl.event.html;

import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogMethodStart;
import ch.veltavan.ivy.process.model.simpl.event.start.CallableStartS;

public class HtmlDialogMethodStartS extends CallableStartS implements HtmlDialogMethodStart
{
  public HtmlDialogMethodStartS(ProcessNode node)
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
