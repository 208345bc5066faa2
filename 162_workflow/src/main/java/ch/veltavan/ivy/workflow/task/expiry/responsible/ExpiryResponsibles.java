package ch.veltavan.ivy.workflow.task.expiry.responsible;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.security.ISecurityMember;

import java.util.List;

/**
 * <p>Provides methods to modify the expiry responsible settings on a task.
 * <br>
 * Changes are written directly to the database and create workflow events.
 * </p>
 * 
 * @exclude
 */
@PublicAPI
public interface ExpiryResponsibles {

  /**
   * Returns all expiry responsibles of this task.
   * 
   * @return all expiry responsibles.
   */
  @PublicAPI
  List<ExpiryResponsible> all();
  
  /**
   * Adds a specific security member as a new responsible to the responsible list.
   * 
   * @param member the member to add as a new responsible.
   * @throws IllegalArgumentException if the member is not in the security context of the task
   *         or if the system user would be mixed with other responsibles
   */
  @PublicAPI
  void add(ISecurityMember member);
  
  /**
   * Removes a specific security member from the responsible list.
   * 
   * @param member to be removed. 
   */
  @PublicAPI
  void remove(ISecurityMember member);
  
  /**
   * Sets a single new responsible; all others are removed first.
   * If {@code null} is passed, all responsibles are removed.
   * 
   * @param member to become the exclusive responsible of the task
   */
  @PublicAPI
  void set(ISecurityMember member);
}
