/*
 * Answers dependency queries by streaming two sets of projects given at construction, one holding
 * required projects and one holding dependent ones.
 */
package ch.veltavan.ivy.project.model.basic;

import ch.veltavan.ivy.project.model.ProjectDependencies;
import ch.veltavan.ivy.project.model.ProjectModel;

import java.util.Set;
import java.util.stream.Stream;

public class BasicProjectDependencies implements ProjectDependencies
{
  private final Set<ProjectModel> required;
  private final Set<ProjectModel> dependent;

  public BasicProjectDependencies(Set<ProjectModel> required, Set<ProjectModel> dependent)
  {
    this.required = required;
    this.dependent = dependent;
  }
  
  @Override
  public Stream<ProjectModel> allRequired()
  {
    return required.stream();
  }

  @Override
  public Stream<ProjectModel> allDependent()
  {
    return dependent.stream();
  }

  @Override
  public Stream<ProjectModel> allRelated()
  {
    // Required projects come first; a project found in both sets appears once, since distinct
    // compares by equals.
    return Stream.concat(required.stream(), dependent.stream()).distinct();
  }
}
