/*
 * A per-project store of values of type T, keyed by project, offering lazy creation, lookup by
 * project or key, listing, removal, replacement and clearing.
 */
package ch.veltavan.ivy.application.project.cache;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.application.project.ProjectKey;

import java.util.List;
import java.util.function.Function;

public interface ProjectCache<T> {
  T computeIfAbsent(Project project);

  T computeIfAbsent(Project project, Function<Project, T> factory);

  void clear();

  T get(Project project);

  T get(ProjectKey key);

  List<T> all();

  T remove(Project project);

  void put(Project project, T cache);
}
