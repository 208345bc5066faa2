/*
 * Returns all process model versions, where each one normally comes after the versions reached
 * through its library's getDependentLibraries. Ordering runs in rounds: each round takes every
 * waiting version whose listed versions are already ordered. When a round finds none, one version
 * on a dependency cycle is forced next. Each call builds a fresh OrderByDependencies, so the
 * cached dependency lists reflect the configuration at that moment.
 */
package ch.veltavan.ivy.application.internal.releasestate;

import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * returns all process model versions ordered by library dependency order
 * If a library dependency loop exists a loop breaker starts to enforce a deterministic order.
 */
public class ProcessModelVersionsOrderedByDependencies
{
  @Inject private IApplicationConfigurationManager appConfigManager;

  public List<IProcessModelVersionInternal> getProcessModelVersions()
  {
    return new OrderByDependencies(appConfigManager.getProcessModelVersions()).getOrdered();
  }

  private static class OrderByDependencies
  {
    private final List<IProcessModelVersion> all;
    private final List<IProcessModelVersionInternal> ordered = new ArrayList<>();
    private final Map<IProcessModelVersion, List<IProcessModelVersion>> dependentPmvs = new HashMap<>();

    public OrderByDependencies(List<IProcessModelVersion> allProcessModelVersions)
    {
      all = new ArrayList<>(allProcessModelVersions);
    }

    public List<IProcessModelVersionInternal> getOrdered()
    {
      while (!all.isEmpty())
      {
        // Example: A with no dependencies, B listing A and C listing B give the rounds [A], [B],
        // [C].
        var nextPmvs = getNext();
        if (nextPmvs.isEmpty())
        {
          nextPmvs = breakCircularDependency();
        }

        ordered.addAll(nextPmvs);
        all.removeAll(nextPmvs);
      }
      return ordered;
    }

    public List<IProcessModelVersionInternal> getNext()
    {
      List<IProcessModelVersionInternal> nextPmvs = new ArrayList<>(all.size());

      for (var pmv : all)
      {
        // ordered does not change inside this loop, so a version becomes ready only in the round
        // after its dependencies were added.
        if (ordered.containsAll(getDependentPmvs(pmv)))
        {
          // Each element is cast to IProcessModelVersionInternal, so the configuration manager
          // must return only such instances.
          nextPmvs.add((IProcessModelVersionInternal) pmv);
        }
      }
      return nextPmvs;
    }

    private List<IProcessModelVersionInternal> breakCircularDependency()
    {
      // picks the pmv of a dependency cycle with the fewest missing and fewest dependencies
      int minQuote = Integer.MAX_VALUE;
      IProcessModelVersionInternal choosenPmv = null;

      for (var pmv : all)
      {
        if (isPartOfCircularDependencies(pmv))
        {
          int quote = computeQuote(pmv);
          // Strict less-than keeps the first candidate in list order on ties, which makes the pick
          // deterministic.
          if (quote < minQuote)
          {
            minQuote = quote;
            choosenPmv = (IProcessModelVersionInternal) pmv;
          }
        }
      }
      if (choosenPmv == null)
      {
        // Reached when no waiting version lies on a cycle, for example when a listed version is
        // not among those the configuration manager returned.
        throw new IllegalStateException("There should be a pmv that has a circular dependency graph");
      }

      return Arrays.asList(choosenPmv);
    }

    private int computeQuote(IProcessModelVersion pmv)
    {
      var depPmvs = getDependentPmvs(pmv);
      int missing = 0;
      for (var depPmv : depPmvs)
      {
        if (!all.contains(depPmv))
        {
          missing++;
        }
      }
      // Example: one dependency outside the waiting list and three in total give 1_000_003, while
      // none outside and five in total give 5, so the second is picked.
      return missing * 1_000_000 + depPmvs.size();
    }

    private boolean isPartOfCircularDependencies(IProcessModelVersion pmv)
    {
      var path = new LinkedList<IProcessModelVersion>();
      return isPartOfCircularDependencies(path, pmv);
    }

    private boolean isPartOfCircularDependencies(LinkedList<IProcessModelVersion> path, IProcessModelVersion pmv)
    {
      if (path.contains(pmv))
      {
        // Coming back to the start version closes a cycle through it; coming back to any other
        // version on the path is a cycle without the start, so that branch is abandoned.
        return path.get(0).equals(pmv);
      }

      path.addLast(pmv);
      for (var depPmv : getDependentPmvs(pmv))
      {
        if (isPartOfCircularDependencies(path, depPmv))
        {
          return true;
        }
      }
      path.removeLast();
      return false;
    }

    private List<IProcessModelVersion> getDependentPmvs(IProcessModelVersion pmv)
    {
      var dependent = this.dependentPmvs.get(pmv);
      if (dependent == null)
      {
        dependent = computeDependentPmvs(pmv);
        this.dependentPmvs.put(pmv, dependent);
      }
      return dependent;
    }

    private List<IProcessModelVersion> computeDependentPmvs(IProcessModelVersion pmv)
    {
      var library = pmv.getLibrary();
      if (library == null)
      {
        // A version without a library has no dependencies and is ready in the first round.
        return Collections.emptyList();
      }
      return library.getDependentLibraries().stream()
              .map(ILibrary::getProcessModelVersion)
              .collect(Collectors.toList());
    }
  }
}
