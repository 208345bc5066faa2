/*
 * Builds an application description from the security context's description, the application name
 * and its version. The security context must implement ISecurityContextInternal, or the cast
 * throws a ClassCastException.
 */
package ch.veltavan.ivy.application.app.desc;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.desc.ApplicationDesc;
import ch.veltavan.ivy.application.desc.impl.ApplicationDescImpl;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;

public interface AppDesc {

  public static ApplicationDesc desc(Application app) {
    return ApplicationDescImpl.of(((ISecurityContextInternal)app.securityContext()).desc(), app.name(), app.version());
  }
}
