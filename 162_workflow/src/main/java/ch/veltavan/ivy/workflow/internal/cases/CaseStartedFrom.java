/*
 * Asks every registered web startables provider for a startable belonging to one business case. It
 * keeps only the answer of the highest-priority provider that has one.
 */
package ch.veltavan.ivy.workflow.internal.cases;

import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;
import ch.veltavan.ivy.workflow.internal.start.WebStartablesProviderExtension;
import ch.veltavan.ivy.workflow.restricted.start.IWebStartablesProvider;
import ch.veltavan.ivy.workflow.start.IWebStartable;
import ch.veltavan.log.Logger;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

class CaseStartedFrom
{
  private static final Logger LOGGER = Logger.getPackageLogger(CaseStartedFrom.class);
  private IBusinessCase bCase;

  CaseStartedFrom(IBusinessCase businessCase)
  {
    bCase = businessCase;
  }

  /*
   * Returns the startable of the highest prioritized provider that offers one
   * for the business case, or null if none does.
   */
  IWebStartable get()
  {
    // Every provider is queried, not only until the first hit. Empty or failing answers are
    // dropped, and the list keeps HIGH_PRIO_FIRST order, so index 0 is the result.
    List<IWebStartable> startables = WebStartablesProviderExtension.getImplementations().stream()
            .sorted(IWebStartablesProvider.HIGH_PRIO_FIRST)
            .map(this::getWebStartable)
            .filter(Optional::isPresent)
            .map(Optional::get)
            .collect(Collectors.toList());

    if (startables.isEmpty())
    {
      return null;
    }
    return startables.get(0);
  }

  private Optional<IWebStartable> getWebStartable(IWebStartablesProvider webStartableProvider)
  {
    try
    {
      // A provider that throws is logged with the case name and treated like one that has no
      // startable. One broken provider therefore cannot hide the answers of the others.
      return webStartableProvider.get(bCase);
    }
    catch (Exception ex)
    {
      LOGGER.warn(new StringBuilder("Could not get a WebStartable of case: ").append(bCase.getName()).toString(), ex);
      return Optional.empty();
    }
  }
}
