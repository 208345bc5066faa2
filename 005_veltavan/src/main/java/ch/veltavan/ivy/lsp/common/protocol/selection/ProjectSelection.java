package ch.veltavan.ivy.lsp.common.protocol.selection;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.lsp.common.protocol.context.ProjectContext;

import java.util.Optional;

public class ProjectSelection implements ProjectSelectionProvider<ProjectContext>
{
  private final ProjectContext context;
  private final Optional<Project> project;

  private ProjectSelection(ProjectContext context)
  {
    this.context = context;
    // The project is resolved once here; later changes are not reflected, and errors from
    // resolution propagate out of the constructor.
    this.project = resolveProject(context);
  }

  @Override
  public ProjectContext context()
  {
    return context;
  }

  @Override
  public Optional<Project> project()
  {
    return project;
  }

  /**
   * Creates a project selection.
   * By default, the project is determined using {@link #resolveProject}.
   * @param context - project context
   */
  public static ProjectSelection of(ProjectContext context) throws Exception
  {
    // An unknown application makes this throw IllegalArgumentException.
    return new ProjectSelection(context);
  }
}
