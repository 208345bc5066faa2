/*
 * Immutable context given to project validators: the project under check, all projects in scope, a
 * Java index and a Maven flag, plus streams over the in-scope projects.
 */
package ch.veltavan.ivy.project.validation.impl;

import ch.veltavan.ivy.java.config.index.JavaIndex;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.project.validation.ProjectValidatorContext;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@SuppressWarnings("removal")
public record ProjectValidatorContextImpl(
        ProjectModel project,
        List<ProjectModel> allProjectsInScope,
        JavaIndex javaIndex,
        boolean isMaven) implements ProjectValidatorContext {

  @Override
  public Stream<ProjectModel> allProjects() {
    return allProjectsInScope.stream();
  }

  @Override
  public Stream<ProjectModel> allProjectsNotRelated() {
    // Excludes the project itself and everything project().debs().allRelated() yields; building a
    // set first makes each filter step a single hash lookup.
    Set<ProjectModel> excluded = Stream.concat(project().debs().allRelated(), Stream.of(project()))
            .collect(Collectors.toSet());
    return allProjectsInScope.stream().filter(p -> !excluded.contains(p));
  }
}
