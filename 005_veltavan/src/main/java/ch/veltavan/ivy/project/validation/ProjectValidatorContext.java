package ch.veltavan.ivy.project.validation;

import ch.veltavan.ivy.java.config.index.JavaIndex;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.project.validation.impl.ProjectValidatorContextImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Provides information about the project under validation and the other projects
 * of the workspace.
 */
public interface ProjectValidatorContext
{

  /**
   * @return the project under which analysis the validator must focus on.
   */
  ProjectModel project();

  /**
   * @return all projects that exist within the workspace including the project of this
   *         context ({@link ProjectValidatorContext#project()}).
   */
  Stream<ProjectModel> allProjects();

  /**
   * @return all projects not related to this project.
   */
  Stream<ProjectModel> allProjectsNotRelated();

  /**
   * @return all known other projects, but not this project.
   */
  default Stream<ProjectModel> allOtherProjects()
  {
    // Filters by equals, so with identity-based models only the very instance from project() is
    // removed.
    return allProjects().filter(p -> !p.equals(project()));
  }
  
  JavaIndex javaIndex();
  
  boolean isMaven();
  
  /**
   * Each call returns a new, independent builder.
   */
  static Builder create()
  {
    return new BuilderImpl();
  }
  
  class BuilderImpl implements Builder
  {
    private ProjectModel project;
    private JavaIndex javaIndex;
    /**
     * Stays false when isMaven is never called.
     */
    private boolean isMaven;
    /**
     * Accumulates over repeated allProjects calls instead of replacing.
     */
    private final List<ProjectModel> allProjects = new ArrayList<>();

    @Override
    public Builder project(ProjectModel project)
    {
      this.project = project;
      return this;
    }
    
    @Override
    public Builder allProjects(List<ProjectModel> projects)
    {
      this.allProjects.addAll(projects);
      return this;
    }

    @Override
    public Builder javaIndex(JavaIndex javaIndex)
    {
      this.javaIndex = javaIndex;
      return this;
    }

    @Override
    public Builder isMaven(boolean maven)
    {
      this.isMaven = maven;
      return this;
    }

    @Override
    public ProjectValidatorContext toContext()
    {
      // A project or javaIndex that was never set reaches the context as null.
      return new ProjectValidatorContextImpl(project, allProjects, javaIndex, isMaven);
    }
    
  }
  
  interface Builder
  {
    Builder project(ProjectModel project);
    
    Builder javaIndex(JavaIndex javaIndex);
    
    Builder isMaven(boolean maven);
    
    Builder allProjects(List<ProjectModel> projects);
    
    ProjectValidatorContext toContext();
  }
  
}
