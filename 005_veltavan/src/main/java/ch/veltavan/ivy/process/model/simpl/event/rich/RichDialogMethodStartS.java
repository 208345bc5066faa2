package ch.veltavan.ivy.process.model.simpl.event.rich;

import ch.veltavan.ivy.process.model.element.event.start.dialog.rich.RichDialogMethodStart;
import ch.veltavan.ivy.process.model.simpl.event.start.CallableStartS;

/**
 * Callable start that adds a guid, stored under config key guid, to what CallableStartS keeps. Ui
 * events stay enabled: the process format keeps no setting for them.
 */
public class RichDialogMethodStartS extends CallableStartS implements RichDialogMethodStart
{
  public RichDialogMethodStartS(ProcessNode node)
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
  public boolean areUiEventsDisabled()
  {
    return false;
  }

}
