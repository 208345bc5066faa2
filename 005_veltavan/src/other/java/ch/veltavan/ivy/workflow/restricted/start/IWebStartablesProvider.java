/*
 * Contract for sources of web startables, queried by project, user token or business case and
 * ordered by an integer priority.
 */
package ch.veltavan.ivy.workflow.restricted.start;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;
import ch.veltavan.ivy.workflow.start.IWebStartable;

import java.util.Comparator;
import java.util.Optional;
import java.util.stream.Stream;

public interface IWebStartablesProvider extends Comparable<IWebStartablesProvider>
{
  /**
   * Reverses the natural order, which subtracts priorities; for example, priorities 5 and 2 give
   * compareTo 3, so ascending order puts 2 first and this comparator puts 5 first.
   */
  public static final Comparator<IWebStartablesProvider> HIGH_PRIO_FIRST = Comparator.<IWebStartablesProvider>naturalOrder().reversed();
  
  Stream<IWebStartable> get(Project projectModelVersion, IUserToken userToken);

  Stream<IWebStartable> all(Project projectModelVersion, IUserToken userToken);

  Stream<IWebStartable> all(Project projectModelVersion);

  Optional<IWebStartable> get(IBusinessCase businessCase);

  int priority();

  @Override
  default int compareTo(IWebStartablesProvider o)
  {
    return priority() - o.priority();
  }
  
}
