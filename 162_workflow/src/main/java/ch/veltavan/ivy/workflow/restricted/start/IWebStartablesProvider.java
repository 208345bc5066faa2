/*
 * Contract for suppliers of web startables of a process model version, queried with or without a
 * user token, plus a lookup of the startable for a business case. Providers compare by priority,
 * so sorting with the natural order puts low priorities first.
 */
package ch.veltavan.ivy.workflow.restricted.start;

import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;
import ch.veltavan.ivy.workflow.start.IWebStartable;

import java.util.Comparator;
import java.util.Optional;
import java.util.stream.Stream;

public interface IWebStartablesProvider extends Comparable<IWebStartablesProvider>
{
  /**
   * Reversed natural order: a provider with priority 10 sorts before one with priority 5.
   */
  Comparator<IWebStartablesProvider> HIGH_PRIO_FIRST = Comparator.<IWebStartablesProvider>naturalOrder().reversed();

  Stream<IWebStartable> get(IWorkflowProcessModelVersion pmv, IUserToken userToken);
  
  Stream<IWebStartable> all(IWorkflowProcessModelVersion pmv, IUserToken userToken);

  Stream<IWebStartable> all(IWorkflowProcessModelVersion pmv);
  
  Optional<IWebStartable> get(IBusinessCase businessCase);
  
  int priority();

  @Override
  default int compareTo(IWebStartablesProvider o)
  {
    return priority() - o.priority();
  }
}
