/*
 * Searches a fixed list of process elements for those that pass every filter built from a By
 * query. The flat methods look only at the given list, while the deep methods also recurse into
 * each embedded process element's own elements, depth-first, so a matching container comes before
 * its inner matches. Each method converts the query once with toFilters and reuses those filters
 * for the whole walk. A null query yields null, not an empty list.
 */
package ch.veltavan.ivy.process.model.search;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.Process;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.search.By.Filter;
import ch.veltavan.ivy.process.model.search.By.Finder;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of {@link Finder}. 
 * The finder searches only over a given list of elements of type {@link BaseElement}.
 */
public class ProcessElementFinder<T extends BaseElement> implements Finder<T>
{

  /**
   * Stored as given, not copied, so later changes to the list show up in later searches.
   */
  private List<BaseElement> elements;

  public ProcessElementFinder(List<BaseElement> elements) {
    this.elements = elements;
  }

  @Override
  public List<T> find(By<T> by) {

    if (by == null) {
      return null;
    }

    List<Filter<BaseElement>> filters = by.toFilters();

    List<T> matches = new ArrayList<>();
    for (BaseElement element : elements) {
      // The cast is unchecked and erased, so it cannot fail here; only the filters keep elements
      // of other types out of the result.
      @SuppressWarnings("unchecked")
      T result = (T)element;
      if (matches(result, filters)) {
        matches.add(result);
      }
    }
    return matches;
  }

  @Override
  public T findOne(By<T> by) {

    if (by == null) {
      return null;
    }

    List<Filter<BaseElement>> filters = by.toFilters();
    for (BaseElement element : elements) {
      @SuppressWarnings("unchecked")
      T result = (T)element;
      if (matches(result, filters)) {
        return result;
      }
    }
    return null;
  }

  @Override
  public List<T> findDeep(By<T> by) {

    if (by == null) {
      return null;
    }

    List<Filter<BaseElement>> filters = by.toFilters();
    return findInEmbeddedProcess(elements, filters);
  }

  @SuppressWarnings("unchecked")
  private List<T> findInEmbeddedProcess(List<BaseElement> matchCandidates, List<Filter<BaseElement>> filters) {

    List<T> matches = new ArrayList<>();
    for (BaseElement matchCandidate : matchCandidates) {
      T result = (T)matchCandidate;
      if (matches(result, filters)) {
        matches.add(result);
      }
      // Recursion into an embedded process happens whether or not the container itself matched.
      if (matchCandidate instanceof EmbeddedProcessElement) {
        var embeddedProcess = ((EmbeddedProcessElement)matchCandidate).getEmbeddedProcess();
        matches.addAll(findInEmbeddedProcess(embeddedProcess.getElements(), filters));
      }
    }

    return matches;
  }
  
  @Override
  public T findOneDeep(By<T> by) {

    if (by == null) {
      return null;
    }

    List<Filter<BaseElement>> filters = by.toFilters();
    return findOneInEmbeddedProcess(elements, filters);
  }

  private T findOneInEmbeddedProcess(List<BaseElement> matchCandidates, List<Filter<BaseElement>> filters) {

    for (BaseElement matchCandidate : matchCandidates) {
      @SuppressWarnings("unchecked")
      T result = (T)matchCandidate;
      if (matches(result, filters)) {
        return result;
      }
      if (matchCandidate instanceof EmbeddedProcessElement) {
        var embeddedProcess = ((EmbeddedProcessElement)matchCandidate).getEmbeddedProcess();
        // A null from the sub-search means nothing matched inside, so the loop moves on to the
        // next sibling; the first match in depth-first order wins.
        T resultFromEmbeddedProcess = findOneInEmbeddedProcess(embeddedProcess.getElements(), filters);
        if (resultFromEmbeddedProcess != null) {
          return resultFromEmbeddedProcess;
        }
      }
    }
    return null;
  }

  /**
   * An empty filter list matches every element, so a query without conditions returns everything.
   */
  private static <T extends BaseElement> boolean matches(T element, List<Filter<T>> filters) {

    for (Filter<T> filter : filters) {
      if (!filter.matches(element)) {
        return false;
      }
    }

    return true;
  }

}
