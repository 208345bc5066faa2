/*
 * Abstracts what ProtectedElementValidator reads from a protected element: the project's role
 * data, the exception configured for a role violation, and the required access permissions.
 */
package ch.veltavan.ivy.process.config.event.start.protect;

import ch.veltavan.ivy.process.config.activity.pi.StaticExceptionConfigurator;
import ch.veltavan.ivy.process.model.element.value.AccessPermissions;
import ch.veltavan.util.io.resource.Resource;

import java.util.List;

public interface ProtectedElementConfigurator
{
  List<String> getProjectRoles();

  List<Resource> getRoleResources(String role);

  StaticExceptionConfigurator getException();

  AccessPermissions getPermissions();
}
