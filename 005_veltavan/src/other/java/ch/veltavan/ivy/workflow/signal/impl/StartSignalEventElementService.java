/*
 * Collects start signal event elements from every project of every released application and can
 * filter them by a signal code. Each call walks the applications again, with no caching.
 */
package ch.veltavan.ivy.workflow.signal.impl;

import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;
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

  List<IStartSignalEventElement> getMatchingStartSignals(SignalCode signalCode)
  {
    // The received code's matches is called with the element's pattern as its argument, and this
    // direction must be kept.
    return allStartSignals()
            .filter(element -> signalCode.matches(element.getSignalPattern()))
            .collect(Collectors.toList());
  }

  List<IStartSignalEventElement> getAllStartSignals()
  {
    return allStartSignals().collect(Collectors.toList());
  }

  private Stream<IStartSignalEventElement> allStartSignals()
  {
    return workflowContext.apps().allReleased()
        .flatMap(app -> app.projects().all())
        .map(WorkflowProcessModelVersion::of)
        .filter(Objects::nonNull)
        .flatMap(pmv -> pmv.getStartSignalEventElements().stream());
  }

}
