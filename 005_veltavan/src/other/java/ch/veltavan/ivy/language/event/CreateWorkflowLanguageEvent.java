package ch.veltavan.ivy.language.event;

import ch.veltavan.ivy.security.ISecurityContext;

/***
 * language event which gets thrown when a language gets created.
 */
public record CreateWorkflowLanguageEvent(ISecurityContext securityContext, long languageId, long copyFromLanguageId,
    boolean update) {

}
