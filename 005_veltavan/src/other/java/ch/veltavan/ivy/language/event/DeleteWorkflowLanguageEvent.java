package ch.veltavan.ivy.language.event;

import ch.veltavan.ivy.security.ISecurityContext;

/***
 * language event which gets thrown when a language gets deleted.
 */
public record DeleteWorkflowLanguageEvent(ISecurityContext securityContext, long languageId) {}
