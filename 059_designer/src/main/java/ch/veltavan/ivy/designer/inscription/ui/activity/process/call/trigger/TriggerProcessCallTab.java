/*
 * Gives the generic process-call tab the label "Trigger" for trigger calls and feeds it the
 * process-call view of the trigger call configurator.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.process.call.trigger;

import ch.veltavan.ivy.designer.inscription.ui.activity.process.call.ProcessCallTab;
import ch.veltavan.ivy.process.config.activity.call.TriggerCallConfigurator;

public class TriggerProcessCallTab extends ProcessCallTab
{
  public TriggerProcessCallTab(TriggerCallConfigurator configurator)
  {
    super(configurator.toProcessCallConfigurator());
  }

  @Override
  public String getTabName()
  {
    return "Trigger";
  }
}
