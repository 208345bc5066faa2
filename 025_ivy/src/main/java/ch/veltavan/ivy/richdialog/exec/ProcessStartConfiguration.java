/*
 * Start configuration typed to an IProcessStart that adds no state of its own. Each of its four
 * constructors hands the process start and display configuration straight to StartConfiguration,
 * optionally with a parameter map and an HTML client configuration.
 */
package ch.veltavan.ivy.richdialog.exec;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.richdialog.exec.application.IDisplayConfiguration;
import ch.veltavan.ivy.richdialog.exec.internal.StartConfiguration;
import ch.veltavan.ivy.workflow.IProcessStart;

import java.util.Map;

@PublicAPI
public class ProcessStartConfiguration extends StartConfiguration<IProcessStart>
{

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public ProcessStartConfiguration(IProcessStart processStart, IDisplayConfiguration displayConfig)
  {
    super(processStart, displayConfig);
  }

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public ProcessStartConfiguration(IProcessStart processStart, IDisplayConfiguration displayConfig, HtmlClientConfiguration htmlClientConfig)
  {
    super(processStart, displayConfig, htmlClientConfig);
  }

  /**
   * Only the two constructors without a parameter map carry the ADVANCED script visibility
   * annotation; these map-taking variants have none.
   */
  public ProcessStartConfiguration(IProcessStart processStart, Map<String, Object> parameters, IDisplayConfiguration displayConfig)
  {
    super(processStart, parameters, displayConfig);
  }

  public ProcessStartConfiguration(IProcessStart processStart, Map<String, Object> parameters, IDisplayConfiguration displayConfig, HtmlClientConfiguration htmlClientConfig)
  {
    super(processStart, parameters, displayConfig, htmlClientConfig);
  }

}
