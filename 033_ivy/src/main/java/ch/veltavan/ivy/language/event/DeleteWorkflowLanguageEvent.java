/*
 * Event that LanguageRepository publishes just before deleting a non-default workflow language
 * row, carrying the security context and the id of the language being removed.
 */
package ch.veltavan.ivy.language.event;

import ch.veltavan.bus.AbstractErrorAwareEvent;
import ch.veltavan.ivy.security.ISecurityContext;

public class DeleteWorkflowLanguageEvent extends AbstractErrorAwareEvent {

  private final ISecurityContext securityContext;
  private final long languageId;

  public DeleteWorkflowLanguageEvent(ISecurityContext securityContext, long languageId) {
    this.securityContext = securityContext;
    this.languageId = languageId;
  }

  public long languageId() {
    return languageId;
  }

  public ISecurityContext securityContext() {
    return securityContext;
  }
}
