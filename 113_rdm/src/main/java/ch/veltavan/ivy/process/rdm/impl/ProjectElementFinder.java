/*
 * Runs one By condition across the models of many processes by giving each process its own search
 * builder and combining the results. find and findDeep concatenate the matches of all processes in
 * stream order. findOne and findOneDeep return the first non-null match, or null when no process
 * has one.
 */
package ch.veltavan.ivy.process.rdm.impl;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.search.By;
import ch.veltavan.ivy.process.rdm.IProcess;

import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

public class ProjectElementFinder<T extends BaseElement> implements By.Finder<T>
{
  private final Stream<By<T>> finders;

  @SuppressWarnings("unchecked")
  public ProjectElementFinder(Stream<IProcess> processes)
  {
    // The double cast through By<?> turns each process's builder into the caller's element type
    // without a compile-time check.
    this.finders = processes.map(IProcess::getModel)
            .map(BaseProcess::search)
            .map(b -> (By<T>) (By<?>) b);
  }

  @Override
  public List<T> find(By<T> condition)
  {
    return conditional(condition)
            .flatMap(finder -> finder.find().stream())
            .toList();
  }

  @Override
  public T findOne(By<T> condition)
  {
    return conditional(condition)
            .map(By::findOne)
            .filter(Objects::nonNull)
            .findFirst()
            .orElse(null);
  }

  @Override
  public List<T> findDeep(By<T> condition)
  {
    return conditional(condition)
            .flatMap(finder -> finder.findDeep().stream())
            .toList();
  }

  @Override
  public T findOneDeep(By<T> condition)
  {
    return conditional(condition)
            .map(By::findOneDeep)
            .filter(Objects::nonNull)
            .findFirst()
            .orElse(null);
  }

  private Stream<By<T>> conditional(By<T> condition)
  {
    return finders.map(f -> {
        // Adds the condition's filters to each per-process builder before that builder runs its
        // search.
        f.and(condition.toFilters());
        return f;
      }
    );
  }

}
