/*
 * Reads and changes the owners of one case. all() loads the related security members, unknown ones
 * included, and wraps each as a CaseOwner. add and remove change the owner relation inside the
 * case's transaction and update its modified timestamp.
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
    // Duplicates are found by reading all owners first. Unknown owners carry a null member, so
    // they never match.
    if (all().stream().anyMatch(o -> owner.equals(o.member())))
    {
      return; // skip adding duplicates
    }
    caze.tx().execute(tx ->
      {
        // Makes the case persistent before the relation row that uses its id is added.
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
        caze.getClassPersistencyService().removeRelated(tx, CaseData.CASEOWNER, caze.getId(),
                owner.getSecurityMemberId());
        caze.updateModifiedTimestamp(tx);
      });
  }

  @Override
  public List<CaseOwner> all()
  {
    return caze.getManager().getSecurityManager().securityMembers().allRelatedToWithUnknown(CaseData.CASEOWNER_REVERSE, caze.getId())
            .stream().map(this::toCaseOwner).toList();
  }

  private CaseOwner toCaseOwner(ISecurityMember member)
  {
    // Unknown members keep their name but expose a null member, as CaseOwner.member() documents.
    if (member instanceof UnknownSecurityMember)
    {
      return new CaseOwnerImpl(member.getMemberName(), null);
    }
    return new CaseOwnerImpl(member.getMemberName(), member);
  }

}
