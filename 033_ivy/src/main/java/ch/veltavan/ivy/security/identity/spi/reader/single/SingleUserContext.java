/*
 * Input handed to a SingleUserReader: the system configuration and role mapping, both resolved
 * once from the security context, plus the user name to look up.
 */
package ch.veltavan.ivy.security.identity.spi.reader.single;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.external.SecuritySystemConfig;
import ch.veltavan.ivy.security.identity.spi.RoleMapping;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;

public class SingleUserContext {

  private final SecuritySystemConfig cfg;
  private final RoleMapping roleMapping;
  private final String userName;

  public SingleUserContext(ISecurityContext securityContext, String userName) {
    // The cast requires the passed context to implement ISecurityContextInternal, or construction
    // throws a ClassCastException.
    this.cfg = ((ISecurityContextInternal)securityContext).config();
    this.roleMapping = RoleMapping.create(securityContext);
    this.userName = userName;
  }

  public SecuritySystemConfig config() {
    return cfg;
  }

  public RoleMapping roleMapping() {
    return roleMapping;
  }

  public String userName() {
    return userName;
  }
}
