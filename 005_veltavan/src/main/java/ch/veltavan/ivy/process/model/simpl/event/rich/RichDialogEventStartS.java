/*
 * Each getter and setter pair reads and writes one entry of the node's config from NodeS, and both
 * halves of a pair must use the same key.
 */
package ch.veltavan.ivy.process.model.simpl.event.rich;

import ch.veltavan.ivy.process.model.element.event.start.dialog.rich.RichDialogEventStart;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.value.MappingCode;

/**
 * Rich dialog event start keeping its guid and output mapping under config keys guid and output.
 */
public class RichDialogEventStartS extends NodeS implements RichDialogEventStart
{

  public RichDialogEventStartS(ProcessNode node)
  {
    super(node);
  }

  @Override
  public void setGuid(String newGuid)
  {
    // Renaming this key without getGuid would hide stored guids.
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
    // Unlike the mapping getters of RichDialogStartS, no empty default replaces a missing entry,
    // so callers get the raw read result.
    return config().read("output");
  }

  @Override
  public void setOutput(MappingCode output)
  {
    config().write("output", output);
  }

}
