/*
 * Manages the owners of one case as a stored relation between the case id and security member ids.
 * Reads resolve the related members through the security manager and keep unresolvable ones as
 * owners with a name only. Each write runs in the case's transaction and refreshes the case's
 * modified timestamp.
 */
package ch.veltavan.ivy.workflow.caze.owner.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.restricted.UnknownSecurityMember;
import ch.veltavan.ivy.workflow.caze.owner.CaseOwner;
import ch.veltavan.ivy.workflow.caze.owner.CaseOwners;
import ch.veltavan.ivy.workflow.internal.caze.Case;
import ch.veltavan.ivy.workflow.internal.data.CaseData;

import java.util.List;

public class CaseOwnersImpl implements CaseOwners
{
  private final Case caze;

  public CaseOwnersImpl(Case caze)
  {
    this.caze = caze;
  }

  @Override
  public void add(ISecurityMember owner)
  {
    API.checkParameterNotNull(owner, "owner");
    // Adding an existing owner does nothing and opens no transaction.
    if (all().stream().anyMatch(o -> owner.equals(o.member())))
    {
      return;
    }

    caze.tx().execute(tx ->
      {
        // The case is made persistent before the relation that refers to its id is added.
        caze.makePersistent(tx);
        caze.getClassPersistencyService().addRelated(tx, CaseData.CASEOWNER, caze.getId(), owner.getSecurityMemberId());
        caze.updateModifiedTimestamp(tx);
      });
  }

  @Override
  public void remove(ISecurityMember owner)
  {
    API.checkParameterNotNull(owner, "owner");
    caze.tx().execute(tx ->
      {
        // There is no membership check, so removing a non-owner still updates the modified
        // timestamp.
        caze.getClassPersistencyService().removeRelated(tx, CaseData.CASEOWNER, caze.getId(), owner.getSecurityMemberId());
        caze.updateModifiedTimestamp(tx);
      });
  }

  @Override
  public List<CaseOwner> all()
  {
    return caze.getManager().getSecurityManager().securityMembers()
            .allRelatedToWithUnknown(CaseData.CASEOWNER_REVERSE, caze.getId()).stream()
            .map(this::toCaseOwner)
            .toList();
  }

  private CaseOwner toCaseOwner(ISecurityMember member)
  {
    if (member instanceof UnknownSecurityMember)
    {
      return new CaseOwnerImpl(member.getMemberName(), null);
    }
    return new CaseOwnerImpl(member.getMemberName(), member);
  }

}
