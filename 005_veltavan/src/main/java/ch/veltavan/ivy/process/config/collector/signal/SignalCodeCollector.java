/*
 * Gathers the signal codes that receiver events in an application's processes listen for and
 * records where each one is used. The constructor streams the processes in parallel through
 * collectAsSystem into collect, which searches each model deep for signal receivers and passes
 * each code to addParts. Accepted codes land through add in a concurrent map, which
 * getAllSignalCodes returns.
 */
package ch.veltavan.ivy.process.config.collector.signal;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.process.config.collector.BaseCollector;
import ch.veltavan.ivy.process.config.collector.CollectedUsageInfo;
import ch.veltavan.ivy.process.model.element.event.SignalReceiverEvent;
import ch.veltavan.ivy.process.model.value.EventCode;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.process.rdm.IProcess;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SignalCodeCollector extends BaseCollector
{
  private final ConcurrentHashMap<EventCode<?>, CollectedUsageInfo> collectedCodes;
  private final SignalCodeSearchFilter filter;

  public static Map<EventCode<?>, CollectedUsageInfo> getAllSignalCodes(Application app, SignalCodeSearchFilter filter)
  {
    return new SignalCodeCollector(app, filter).collectedCodes;
  }

  private SignalCodeCollector(Application app, SignalCodeSearchFilter filter)
  {
    collectedCodes = new ConcurrentHashMap<>();
    this.filter = filter;
    getProcesses(app).parallel().forEach(this::collectAsSystem);
  }

  @Override
  protected Void collect(IProcess process)
  {
    String projectName = process.project().name();
    var processName = formatProcessName(process);

    var signalReceivers = process.getModel().search().type(SignalReceiverEvent.class).findDeep();
    for (SignalReceiverEvent signalReceiver : signalReceivers)
    {
      SignalCode signalCode = signalReceiver.getSignalCode();
      addParts(signalCode, projectName, processName);
    }
    return null;
  }

  /**
   * Empty, invalid and wildcard codes are skipped. A code with macros is recorded under the result
   * of replaceMacrosWithWildcard when the filter disallows macros, and under the code itself
   * otherwise.
   */
  private void addParts(SignalCode signalCode, String projectName, String processName)
  {
    // check that it is valid!
    if (signalCode.isEmpty() || !signalCode.isValid() || signalCode.hasWildcards())
    {
      return;
    }

    if(signalCode.hasMacro() && !filter.areMacrosAllowed)
    {
      add( signalCode.replaceMacrosWithWildcard(), projectName, processName);
      return;
    }
    else
    {
      add(signalCode, projectName, processName);
    }
  }

  public void add(EventCode<SignalCode> signalCode, String projName, String procName)
  {
    // computeIfAbsent keeps a single info per code even under parallel writes, so repeated codes
    // accumulate usages in one entry.
    CollectedUsageInfo info = collectedCodes.computeIfAbsent(signalCode, code -> new CollectedUsageInfo());
    info.newUsage(projName, procName);
  }
}
