/*
 * Exposes the access-protection settings of an activity whose element is a ProtectedActivity: the
 * project roles, their resources, the required permissions and a static exception configurator.
 * The constructor takes everything from a parent proxy configurator, its element and its project,
 * so any such configurator can provide this view. Role lookups are rebuilt from the project on
 * every call, while the exception configurator is built once and shared.
 */
package ch.veltavan.ivy.process.config.activity.webpage;

import ch.veltavan.ivy.process.config.activity.pi.IgnoreableExceptionAccess;
import ch.veltavan.ivy.process.config.activity.pi.StaticExceptionConfigurator;
import ch.veltavan.ivy.process.config.element.AbstractElementHolder;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.event.start.protect.ProjectRolesConfigurator;
import ch.veltavan.ivy.process.config.event.start.protect.ProtectedElementConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.ProtectedActivity;
import ch.veltavan.ivy.process.model.element.value.AccessPermissions;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.util.io.resource.Resource;

import java.util.List;

public class ProtectedActivityConfigurator extends AbstractElementHolder<ProtectedActivity>
       implements ProtectedElementConfigurator
{
  private final ProjectModel project;
  private final StaticExceptionConfigurator exception;

  /**
   * The bound on P lets the compiler accept only parents whose element is a ProtectedActivity, so
   * callers cannot pass any other kind of element.
   */
  public <P extends ProtectedActivity> ProtectedActivityConfigurator(AbstractProxyElementConfigurator<P> parent)
  {
    // The parent's element is a P; the bound on P means it is a ProtectedActivity.
    super(parent.processElement);
    this.project = parent.project;
    P element = parent.processElement;
    // Built once here, so every getException call returns the same instance, wrapped around the
    // same element.
    this.exception = new StaticExceptionConfigurator(element, new IgnoreableExceptionAccess(element));
  }

  @Override
  public List<String> getProjectRoles()
  {
    // A fresh ProjectRolesConfigurator is made on each call, so the roles are read from the
    // project as it is at that moment, with nothing cached between calls.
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
    // Read from the element on each call, so changes to the element's permissions show up without
    // rebuilding this configurator.
    return getElement().getRequiredPermissions();
  }

  @Override
  public List<Resource> getRoleResources(String roleName)
  {
    return new ProjectRolesConfigurator(project).resources(roleName);
  }

}
