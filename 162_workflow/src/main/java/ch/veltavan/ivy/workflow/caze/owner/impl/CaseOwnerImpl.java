/*
 * Record pairing an owner's member name with its security member, which is null once that member
 * is unknown.
 */
package ch.veltavan.ivy.workflow.caze.owner.impl;

import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.workflow.caze.owner.CaseOwner;

@SuppressWarnings("restriction")
public record CaseOwnerImpl(String memberName, ISecurityMember member) implements CaseOwner {}
