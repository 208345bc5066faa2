/*
 * HTML dialog event start node that holds a guid string and an output mapping in its node config
 * under the "guid" and "output" keys. Unlike the dialog and method starts, it extends NodeS
 * directly, not CallableStartS.
 */
package ch.veltavan.ivy.process.model.simpl.event.html;

import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogEventStart;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.value.MappingCode;

public class HtmlDialogEventStartS extends NodeS implements HtmlDialogEventStart
{

  public HtmlDialogEventStartS(ProcessNode node)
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

  @Override
  public MappingCode getOutput()
  {
    return config().read("output");
  }

  @Override
  public void setOutput(MappingCode output)
  {
    config().write("output", output);
  }

}
