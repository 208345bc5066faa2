/*
 * Collects an id, name, root path and two groups of related projects through chained setters;
 * build wraps the groups in BasicProjectDependencies and passes everything to BasicProject.
 */
package ch.veltavan.ivy.project.model.basic;

import ch.veltavan.ivy.project.model.ProjectModel;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BasicProjectBuilder
{
  private String id;
  private String name;
  private Path path;
  /**
   * Sets, so a project listed twice, within one call or across calls to required or dependent, is
   * kept once, as judged by its equals.
   */
  private final Set<ProjectModel> required = new HashSet<>();
  private final Set<ProjectModel> dependent = new HashSet<>();

  public BasicProjectBuilder id(String projectId)
  {
    this.id = projectId;
    return this;
  }

  public BasicProjectBuilder name(String projectName)
  {
    this.name = projectName;
    return this;
  }

  public BasicProjectBuilder path(Path rootProjectPath)
  {
    this.path = rootProjectPath;
    return this;
  }

  public BasicProjectBuilder required(List<ProjectModel> projects)
  {
    this.required.addAll(projects);
    return this;
  }
  
  public BasicProjectBuilder dependent(List<ProjectModel> projects)
  {
    this.dependent.addAll(projects);
    return this;
  }

  public ProjectModel build()
  {
    // The builder's own sets are handed over as they are, not copied.
    var dependencies = new BasicProjectDependencies(required, dependent);
    return new BasicProject(id, name, path, dependencies);
  }
}
