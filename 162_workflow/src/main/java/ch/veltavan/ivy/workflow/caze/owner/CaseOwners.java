package ch.veltavan.ivy.workflow.caze.owner;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.security.ISecurityMember;

import java.util.List;

/**
 * This is a list of persisted owners of a case.
 * 
 * @see CaseOwner
 */
@PublicAPI
public interface CaseOwners 
{
  /**
   * A fresh read list of all current case owners.
   * @return case owners
   */
  @PublicAPI
  List<CaseOwner> all();
  
  /**
   * Adds the case owner.
   */
  @PublicAPI
  void add(ISecurityMember owner);
  
  /**
   * Removes a case owner
   */
  @PublicAPI
  void remove(ISecurityMember owner);
  
}
