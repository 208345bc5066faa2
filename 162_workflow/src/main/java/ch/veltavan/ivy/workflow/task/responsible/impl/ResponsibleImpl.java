/*
 * Read-only view of one task responsible of any kind, wrapping a single security member and
 * passing name lookups through to it.
 */
package ch.veltavan.ivy.workflow.task.responsible.impl;

import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.workflow.task.responsible.Responsible;

/**
 * <em>***THIS IS AN INTERNAL IMPLEMENTATION CLASS! DO NOT USE! API MAY BREAK WITHOUT NOTICE!***</em>
 */
public class ResponsibleImpl implements Responsible {

  private final ISecurityMember member;

  public ResponsibleImpl(ISecurityMember member) {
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
    // Uses the technical name, not the display name; a member named "hr" prints as Responsible
    // [hr].
    return "Responsible ["+name()+"]";
  }
}
