/*
 * Describes a project by name and path within an application, with its security context taken from
 * that application.
 */
package ch.veltavan.ivy.project.desc;

import ch.veltavan.ivy.application.desc.ApplicationDesc;
import ch.veltavan.ivy.security.desc.SecurityContextDesc;

public interface ProjectModelDesc {

  String name();

  String path();

  ApplicationDesc app();

  default SecurityContextDesc securityContext() {
    return app().securityContext();
  }
}
