/*
 * Searches elements across a set of processes by keeping one ProcessElementFinder per process,
 * built up front from that process's elements, and passing each query to them in turn. List
 * queries concatenate the per-process results, while single-result queries return the first
 * non-null hit.
 */
package ch.veltavan.ivy.process.internal;

import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.ProcessElementFactory;
import ch.veltavan.ivy.process.model.search.By;
import ch.veltavan.ivy.process.model.search.ProcessElementFinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ProjectElementFinder<T extends BaseElement> implements By.Finder<T>
{

  /**
   * Order follows the iteration order of the constructor's set, which decides the order of list
   * results and which process wins in findOne and findOneDeep.
   */
  private List<ProcessElementFinder<T>> finders = new ArrayList<ProcessElementFinder<T>>();

  public ProjectElementFinder(Set<IProcess> processes)
  {
    // An empty set leaves no finders, so list queries give empty lists and single queries give
    // null.
    for (IProcess process : processes)
    {
      // Each process is wrapped once here, so processes added to the set later are never searched.
      ch.veltavan.ivy.process.model.Process processApi = ProcessElementFactory.create(process);
      ProcessElementFinder<T> finder = new ProcessElementFinder<T>(processApi.getElements());
      finders.add(finder);
    }
  }

  @Override
  public List<T> find(By<T> condition)
  {
    List<T> result = new ArrayList<T>();
    for (ProcessElementFinder<T> processFinder : finders)
    {
      List<T> processResult = processFinder.find(condition);
      result.addAll(processResult);
    }
    return result;
  }

  @Override
  public T findOne(By<T> condition)
  {
    // Stops at the first process that yields a match.
    for (ProcessElementFinder<T> processFinder : finders)
    {
      T processResult = processFinder.findOne(condition);
      if (processResult != null)
      {
        return processResult;
      }
    }
    return null;
  }

  @Override
  public List<T> findDeep(By<T> condition)
  {
    // Same as find, but goes through each finder's findDeep.
    List<T> result = new ArrayList<T>();
    for (ProcessElementFinder<T> processFinder : finders)
    {
      List<T> processResult = processFinder.findDeep(condition);
      result.addAll(processResult);
    }
    return result;
  }

  @Override
  public T findOneDeep(By<T> condition)
  {
    for (ProcessElementFinder<T> processFinder : finders)
    {
      T processResult = processFinder.findOneDeep(condition);
      if (processResult != null)
      {
        return processResult;
      }
    }
    return null;
  }
}
