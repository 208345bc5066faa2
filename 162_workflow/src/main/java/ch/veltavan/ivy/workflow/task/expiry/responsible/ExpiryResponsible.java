package ch.veltavan.ivy.workflow.task.expiry.responsible;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.security.ISecurityMember;

/**
 * A responsible is a single expiry responsible of a task. This is a <em>read-only</em>
 * representation of the security member.
 * <p>All modifying methods belong to the {@link ExpiryResponsibles} class.</p>
 * 
 * @exclude
 */
@PublicAPI
public interface ExpiryResponsible {
  /**
   * The security member.
   * @return security member
   */
  @PublicAPI
  ISecurityMember get();
  
  /**
   * The technical name of the security member.
   * @return technical name
   */
  @PublicAPI
  String name();
  
  /**
   * The display name of the security member.
   * @return display name
   */
  @PublicAPI
  String displayName();
}
