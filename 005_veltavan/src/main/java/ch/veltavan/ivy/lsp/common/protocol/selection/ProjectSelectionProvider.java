package ch.veltavan.ivy.lsp.common.protocol.selection;

import ch.veltavan.ivy.application.app.ApplicationRepository;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.lsp.common.protocol.context.ProjectContextProvider;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.security.ISecurityContext;

import java.util.Optional;

/**
 * Supplying a project selection of the given context
 * @param <C> the requesting context type
 */
public interface ProjectSelectionProvider<C extends ProjectContextProvider>
{
  /**
   * @return the context used to resolve the project
   */
  C context();

  /**
   * @return the selected project, might be empty
   */
  Optional<Project> project();

  /**
   * @return the model of the selected project, might be empty
   */
  default Optional<ProjectModel> projectModel()
  {
    return project()
            .map(Project::model);
  }

  /**
   * Resolves the project for a context
   *
   * @param context the context of the project
   * @return the project optional, might be empty
   */
  default Optional<Project> resolveProject(C context)
  {
    // A null result from findProject becomes an empty Optional.
    return Optional.ofNullable(findProject(context));
  }

  /**
   * Returns null when either name is null or blank. Throws IllegalArgumentException when the
   * application is unknown.
   */
  default Project findProject(C context)
  {
    var appName = context.app();
    var projectName = context.project();
    if (appName == null || appName.isBlank())
    {
      return null;
    }
    if (projectName == null || projectName.isBlank())
    {
      return null;
    }
    var securityContext = ISecurityContext.current();
    var app = ApplicationRepository.of(securityContext)
            .findByNameAndVersion(appName, 1)
            .orElse(null);
    if (app == null)
    {
      throw new IllegalArgumentException("Cannot find given application '" + appName + "' in the security context '" + securityContext.name() + "'");
    }
    return app.projects().find(projectName);
  }
}
