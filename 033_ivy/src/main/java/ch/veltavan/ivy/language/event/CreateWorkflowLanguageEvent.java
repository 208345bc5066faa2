/*
 * Event that LanguageRepository publishes when a workflow language is created. It carries the
 * security context, the new language id and the id of the language to copy from, which is the
 * default at the time of publishing. It also carries an update flag, which the repository's own
 * creation paths set to false.
 */
package ch.veltavan.ivy.language.event;

import ch.veltavan.bus.AbstractErrorAwareEvent;
import ch.veltavan.ivy.security.ISecurityContext;

public class CreateWorkflowLanguageEvent extends AbstractErrorAwareEvent {

  private final ISecurityContext securityContext;
  private final long languageId;
  private final long copyFromLanguageId;
  /**
   * Passed through unchanged from sendCreatedEvent's second argument.
   */
  private final boolean update;

  public CreateWorkflowLanguageEvent(ISecurityContext securityContext, long languageId, long copyFromLanguageId, boolean update) {
    this.securityContext = securityContext;
    this.languageId = languageId;
    this.copyFromLanguageId = copyFromLanguageId;
    this.update = update;
  }

  public long languageId() {
    return languageId;
  }

  public long copyFromLanguageId() {
    return copyFromLanguageId;
  }
  
  public ISecurityContext securityContext() {
    return securityContext;
  }
  
  public boolean update() {
    return update;
  }
}
