package ch.veltavan.ivy.security.restricted.fw;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.ISecurityContext;

/**
 * An object whose methods are guarded by {@link PermissionCheck} rules. The permissions of a rule
 * are looked up in the security context the object belongs to.
 */
public interface IAuthorisable
{
  /**
   * @param tx the transaction to read with
   * @return the security context whose permissions apply to this object, or null if there is none
   */
  ISecurityContext getSecurityContext(IPersistentTransaction tx);
}
