/*
 * Gathers the signal start elements of every application's process models from the workflow
 * context, using only each model's released version. The list is built fresh on each call with
 * nothing cached, and it can be filtered down to the elements whose pattern matches a given signal
 * code.
 */
package ch.veltavan.ivy.workflow.signal.impl;

import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.signal.IStartSignalEventElement;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Provides signal specific methods for signal start event elements.<br/>
 * Retrieves signal start event elements from deployed PMVs.
 *
 */
public class StartSignalEventElementService
{
  private final WorkflowContext workflowContext;

  StartSignalEventElementService(WorkflowContext workflowContext)
  {
    this.workflowContext = workflowContext;
  }

  List<IStartSignalEventElement> getMatchingStartSignals(SignalCode signalCode)
  {
    // The received code is tested against each element's pattern, so a wildcard pattern can match
    // many concrete codes.
    return allStartSignals()
            .filter(s -> signalCode.matches(s.getSignalPattern()))
            .collect(Collectors.toList());
  }

  List<IStartSignalEventElement> getAllStartSignals()
  {
    return allStartSignals()
            .collect(Collectors.toList());
  }

  private Stream<IStartSignalEventElement> allStartSignals()
  {
    return this.workflowContext.apps().all().stream()
            .flatMap(app -> app.getProcessModels().stream())
            .map(IProcessModel::getReleasedProcessModelVersion)
            .map(WorkflowProcessModelVersion::of)
            .filter(Objects::nonNull)
            .flatMap(pmv -> pmv.getStartSignalEventElements().stream());
  }
}
