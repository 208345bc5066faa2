package ch.veltavan.ivy.richdialog.exec;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.richdialog.exec.application.IDisplayConfiguration;
import ch.veltavan.ivy.richdialog.exec.internal.StartConfiguration;
import ch.veltavan.ivy.workflow.ITask;

/**
 * The configuration how to start a rich dialog from a task in the workflow.
 * Use the corresponding constructor.
 */
@PublicAPI
public class TaskStartConfiguration extends StartConfiguration<ITask>
{

  /**
   * Create a new start configuration.
   * @param initLookup initial lookup value
   * @param displayConf the display configuration to be used
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public TaskStartConfiguration(ITask initLookup, IDisplayConfiguration displayConf)
  {
    // No HTML-client configuration is passed to the superclass from this constructor.
    super(initLookup, displayConf);
  }
  
  /**
   * Create a new start configuration.
   * @param initLookup initial lookup value
   * @param displayConf the display configuration to be used
   * @param htmlClientConf configuration specific to the HTML client
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public TaskStartConfiguration(ITask initLookup, IDisplayConfiguration displayConf,
          HtmlClientConfiguration htmlClientConf)
  {
    // This is the same as the two-argument constructor, plus a configuration used only by the HTML
    // client.
    super(initLookup, displayConf, htmlClientConf);
  }
}
