/*
 * Finds the web startable a business case was started from by asking every registered startables
 * provider, highest priority first, and taking the first answer.
 */
package ch.veltavan.ivy.workflow.internal.caze;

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

  private final IBusinessCase bCase;

  CaseStartedFrom(IBusinessCase businessCase)
  {
    this.bCase = businessCase;
  } 

  IWebStartable get()
  {
    // Every provider is queried, even after a match; the list keeps the priority order, so index 0
    // is the answer of the highest-priority provider that had one.
    List<IWebStartable> startables = WebStartablesProviderExtension.getImplementations().stream()
      .sorted(IWebStartablesProvider.HIGH_PRIO_FIRST)
      .map(this::getWebStartable)
      .filter(Optional::isPresent)
      .map(Optional::get)
      .collect(Collectors.toList());
    // Null when no provider returned a value.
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
        return webStartableProvider.get(bCase);
      }
      catch (Exception ex)
      {
        // A failing provider is logged as a warning and counted as having no answer, so the
        // remaining providers are still asked.
        LOGGER.warn("Could not get a WebStartable of case: "+bCase.getName(), ex);
        return Optional.empty();
      }
    }
}
