/*
 * Evaluates a By query against a fixed list of elements. An element matches when every filter from
 * toFilters accepts it, so an empty filter list matches all. find and findOne scan only this list,
 * while the deep variants also descend depth first into the embedded processes of
 * EmbeddedProcessElements. All four return null for a null query, and findOne also returns null
 * when nothing matches.
 */
package ch.veltavan.ivy.process.model.search;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Default process element find strategy.
 *
 */
public class ProcessElementFinder<T extends BaseElement> implements By.Finder<T>
{
  private final List<BaseElement> elements;

  public ProcessElementFinder(List<BaseElement> elements)
  {
    this.elements = elements;
  }

  @Override
  public List<T> find(By<T> condition)
  {
    if (condition == null)
    {
      return null;
    }
    var filters = condition.toFilters();

    List<T> matches = new ArrayList<>();
    for (var element : elements)
    {
      // The cast is unchecked; only filters in the query, such as a type filter, limit which
      // classes reach the result.
      T matchCandidate = (T) element;
      if (matches(matchCandidate, filters))
      {
        matches.add(matchCandidate);
      }
    }
    return matches;
  }

  @Override
  public T findOne(By<T> condition)
  {
    if (condition == null)
    {
      return null;
    }
    var filters = condition.toFilters();

    for (var element : elements)
    {
      T matchCandidate = (T) element;
      if (matches(matchCandidate, filters))
      {
        return matchCandidate;
      }
    }
    return null;
  }

  @Override
  public List<T> findDeep(By<T> condition)
  {
    if (condition == null)
    {
      return null;
    }
    var filters = condition.toFilters();

    return findInEmbeddedProcess(elements, filters);
  }

  private List<T> findInEmbeddedProcess(List<BaseElement> matchCandidates, List<By.Filter<BaseElement>> filters)
  {
    List<T> matches = new ArrayList<>();
    for (var element : matchCandidates)
    {
      T matchCandidate = (T) element;
      if (matches(matchCandidate, filters))
      {
        matches.add(matchCandidate);
      }

      // The container is tested before its embedded elements are searched, so each match of the
      // container comes ahead of matches from its contents.
      if (element instanceof EmbeddedProcessElement)
      {
        var embeddedProcess = ((EmbeddedProcessElement) element).getEmbeddedProcess();
        matches.addAll(findInEmbeddedProcess(embeddedProcess.getElements(), filters));
      }
    }
    return matches;
  }

  @Override
  public T findOneDeep(By<T> condition)
  {
    if (condition == null)
    {
      return null;
    }
    var filters = condition.toFilters();

    return findOneInEmbeddedProcess(elements, filters);
  }

  private T findOneInEmbeddedProcess(List<BaseElement> matchCandidates, List<By.Filter<BaseElement>> filters)
  {
    for (var element : matchCandidates)
    {
      T matchCandidate = (T) element;
      if (matches(matchCandidate, filters))
      {
        return matchCandidate;
      }

      // Depth first: a match inside an embedded process is returned before later elements of the
      // outer list are checked, and a null from the recursion lets the outer loop continue.
      if (element instanceof EmbeddedProcessElement)
      {
        var embeddedProcess = ((EmbeddedProcessElement) element).getEmbeddedProcess();
        var resultFromEmbeddedProcess = findOneInEmbeddedProcess(embeddedProcess.getElements(), filters);
        if (resultFromEmbeddedProcess != null)
        {
          return resultFromEmbeddedProcess;
        }
      }
    }
    return null;
  }

  /**
   * Stops at the first rejecting filter, so later filters are not called for that element; filters
   * run in the order they were added.
   */
  private static <T extends BaseElement> boolean matches(T element, List<By.Filter<T>> filters)
  {
    for (var filter : filters)
    {
      if (!filter.matches(element))
      {
        return false;
      }
    }
    return true;
  }
}
