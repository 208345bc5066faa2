package ch.veltavan.ivy.guiComponents.swt.dialogs.signal;

import ch.veltavan.ivy.guiComponents.swt.dialogs.BaseCollector;
import ch.veltavan.ivy.guiComponents.swt.dialogs.CollectedUsageInfo;
import ch.veltavan.ivy.guiComponents.swt.dialogs.signal.SignalCodeSearchDialog.SignalCodeSearchFilter;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.model.element.event.SignalReceiverEvent;
import ch.veltavan.ivy.process.model.value.EventCode;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SignalCodeCollector extends BaseCollector
{
  /**
   * Concurrent map because the constructor collects processes on a parallel stream, so several
   * threads may add codes at the same time.
   */
  private final ConcurrentHashMap<EventCode<?>, CollectedUsageInfo> collectedCodes = new ConcurrentHashMap<>();
  private final SignalCodeSearchFilter filter;

  /**
   * Collects the signal codes of all signal receivers in the processes of the
   * workspace of the given project.
   *
   * @param filter
   * @param ivyProject
   * @return the collected signal codes with their usages
   */
  public static Map<EventCode<?>, CollectedUsageInfo> getAllSignalCodes(SignalCodeSearchFilter filter, IIvyProject ivyProject)
  {
    return new SignalCodeCollector(filter, ivyProject).collectedCodes;
  }

  private SignalCodeCollector(SignalCodeSearchFilter filter, IIvyProject ivyProject)
  {
    this.filter = filter;
    // A null project yields an empty map rather than an error.
    if (ivyProject != null)
    {
      // Runs collect on several threads at once, so every write to shared state must go through
      // the concurrent map.
      getProcessesInWorkspace(ivyProject).parallelStream()
              .forEach(this::collectAsSystem);
    }
  }

  @Override
  protected Void collect(IProcess process)
  {
    String projectName = process.getResource().getProject().getName();
    String processName = formatProcessName(process);

    List<SignalReceiverEvent> signalReceivers = process.getModel().search()
            .type(SignalReceiverEvent.class).findDeep();
    for (SignalReceiverEvent signalReceiver : signalReceivers)
    {
      SignalCode signalCode = signalReceiver.getSignalCode();
      addParts(signalCode, projectName, processName);
    }
    return null;
  }

  private void addParts(SignalCode signalCode, String projectName, String processName)
  {
    // Empty, invalid and wildcard codes never show up in the result.
    if ( signalCode.isEmpty() || !signalCode.isValid() || signalCode.hasWildcards()) {
      return;
    }
    // Without macros, codes that differ only in their macro parts become one wildcard code and
    // share one entry.
    if (signalCode.hasMacro() && !this.filter.areMacrosAllowed) {
      add(signalCode.replaceMacrosWithWildcard(), projectName, processName);
      return;
    }
    add(signalCode, projectName, processName);
  }

  /**
   * Add this signal code to the collection of all signal codes. If it already
   * exists, the usage is added to the existing entry.
   *
   * @param signalCode
   * @param projName
   * @param procName
   */
  public void add(EventCode<SignalCode> signalCode, String projName, String procName)
  {
    CollectedUsageInfo info = getOrCreateInfo(signalCode);
    info.newUsage(projName, procName);
  }

  private CollectedUsageInfo getOrCreateInfo(EventCode<SignalCode> signalCode)
  {
    CollectedUsageInfo info = new CollectedUsageInfo();
    // putIfAbsent is atomic: if another thread got there first, this new info is dropped and the
    // existing one gets the usage.
    CollectedUsageInfo existingInfo = collectedCodes.putIfAbsent(signalCode, info);
    if (existingInfo != null)
    {
      return existingInfo;
    }
    return info;
  }
}
