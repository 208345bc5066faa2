/*
 * Finds the start-signal elements across every application of the workflow context's security
 * context. It walks applications, their process models and each released version, and rebuilds the
 * list on every call.
 */
package ch.veltavan.ivy.workflow.internal.signal;

import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.signal.IStartSignalEventElement;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StartSignalEventElementService
{
  private final WorkflowContext workflowContext;

  StartSignalEventElementService(WorkflowContext workflowContext)
  {
    this.workflowContext = workflowContext;
  }

  /**
   * The sent code is tested against each element's pattern with signalCode.matches, which decides
   * which elements start a case.
   */
  List<IStartSignalEventElement> getMatchingStartSignals(SignalCode signalCode)
  {
    return allStartSignals()
            .filter(element -> signalCode.matches(element.getSignalPattern()))
            .collect(Collectors.toList());
  }
  
  List<IStartSignalEventElement> getAllStartSignals()
  {
    return allStartSignals().collect(Collectors.toList());
  }

  /**
   * Only the released version of each process model is looked at; versions that give no workflow
   * version are dropped before their elements are collected.
   */
  private Stream<IStartSignalEventElement> allStartSignals()
  {
    return workflowContext.apps()
            .allOf(workflowContext.getSecurityContext())
            .stream()
            .flatMap(app -> app.getProcessModels().stream())
            .map(IProcessModel::getReleasedProcessModelVersion)
            .map(IWorkflowProcessModelVersion::of)
            .filter(Objects::nonNull)
            .flatMap(pmv -> pmv.getStartSignalEventElements().stream());
  }

}
