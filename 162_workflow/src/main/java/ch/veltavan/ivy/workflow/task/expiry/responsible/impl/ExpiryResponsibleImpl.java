/*
 * Read-only view of one expiry responsible, wrapping a single security member whose names are read
 * from it on each call.
 */
package ch.veltavan.ivy.workflow.task.expiry.responsible.impl;

import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.workflow.task.expiry.responsible.ExpiryResponsible;

/**
 * <em>***THIS IS AN INTERNAL IMPLEMENTATION CLASS! DO NOT USE! API MAY BREAK WITHOUT NOTICE!***</em>
 */
public class ExpiryResponsibleImpl implements ExpiryResponsible {

  private final ISecurityMember member;
  
  public ExpiryResponsibleImpl(ISecurityMember member) {
    super();
    this.member = member;
  }

  @Override
  public ISecurityMember get() {
    return this.member;
  }

  @Override
  public String name() {
    return this.member.getName();
  }

  @Override
  public String displayName() {
    return this.member.getDisplayName();
  }
  
  @Override
  public String toString() {
    // Uses the technical name, not the display name; a member named "hr" prints as Expiry
    // Responsible [hr].
    return "Expiry Responsible ["+name()+"]";
  }
}
