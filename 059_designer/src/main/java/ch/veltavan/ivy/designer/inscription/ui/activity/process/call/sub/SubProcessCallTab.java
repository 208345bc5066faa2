/*
 * Gives the generic process-call tab the label "Process call" for sub-process calls and feeds it
 * the process-call view of the sub-process call configurator.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.process.call.sub;

import ch.veltavan.ivy.designer.inscription.ui.activity.process.call.ProcessCallTab;
import ch.veltavan.ivy.process.config.activity.call.SubProcessCallConfigurator;

public class SubProcessCallTab extends ProcessCallTab
{
  public SubProcessCallTab(SubProcessCallConfigurator configurator)
  {
    super(configurator.toProcessCallConfigurator());
  }

  @Override
  public String getTabName()
  {
    return "Process call";
  }
}
