/*
 * Adapts a proxy configurator of a ProtectedStart to ProtectedElementConfigurator. It holds the
 * same element and project as its parent. Roles and role resources are derived from the project,
 * and permissions from the element. The exception configurator is built once in the constructor,
 * while role data is looked up again on every call.
 */
package ch.veltavan.ivy.process.config.event.start.protect;

import ch.veltavan.ivy.process.config.activity.pi.IgnoreableExceptionAccess;
import ch.veltavan.ivy.process.config.activity.pi.StaticExceptionConfigurator;
import ch.veltavan.ivy.process.config.element.AbstractElementHolder;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.ProtectedStart;
import ch.veltavan.ivy.process.model.element.value.AccessPermissions;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.util.io.resource.Resource;

import java.util.List;

public class ProtectedStartConfigurator extends AbstractElementHolder<ProtectedStart> implements ProtectedElementConfigurator
{
  /**
   * Taken from the parent configurator. Each role lookup creates a ProjectRolesConfigurator over
   * it.
   */
  public final ProjectModel project;

  /**
   * Created once, so getException returns the same instance on every call.
   */
  private final StaticExceptionConfigurator exception;

  /**
   * The bound P ties the parent to a ProtectedStart, so its processElement is one. The
   * violation error is configured on that same element through IgnoreableExceptionAccess.
   */
  public <P extends ProtectedStart> ProtectedStartConfigurator(AbstractProxyElementConfigurator<P> parent)
  {
    super(parent.processElement);
    this.project = parent.project;
    P e = parent.processElement;
    this.exception = new StaticExceptionConfigurator(e, new IgnoreableExceptionAccess(e));
  }

  @Override
  public List<String> getProjectRoles()
  {
    // Builds a fresh ProjectRolesConfigurator on each call, so repeated calls re-read the
    // project's role tree.
    return new ProjectRolesConfigurator(project).getProjectRoles();
  }

  @Override
  public StaticExceptionConfigurator getException()
  {
    return exception;
  }

  @Override
  public AccessPermissions getPermissions()
  {
    // Read from the element on each call rather than stored, so the result reflects the element's
    // current permissions.
    return getElement().getRequiredPermissions();
  }

  @Override
  public List<Resource> getRoleResources(String role)
  {
    return new ProjectRolesConfigurator(project).resources(role);
  }
}
