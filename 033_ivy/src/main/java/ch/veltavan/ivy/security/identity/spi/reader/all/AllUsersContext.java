/*
 * Input handed to an AllUsersReader: the system configuration and the role mapping, both resolved
 * once from the security context during construction.
 */
package ch.veltavan.ivy.security.identity.spi.reader.all;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.external.SecuritySystemConfig;
import ch.veltavan.ivy.security.identity.spi.RoleMapping;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;

public class AllUsersContext {

  private final SecuritySystemConfig config;
  private final RoleMapping roleMapping;

  public AllUsersContext(ISecurityContext securityContext) {
    // The cast requires the passed context to implement ISecurityContextInternal; any other
    // context makes construction throw a ClassCastException.
    this.config = ((ISecurityContextInternal)securityContext).config();
    this.roleMapping = RoleMapping.create(securityContext);
  }

  public SecuritySystemConfig config() {
    return config;
  }

  public RoleMapping roleMapping() {
    return roleMapping;
  }

}
