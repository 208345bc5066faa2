/*
 * Resolves a configured responsible name to a security member of one security context. Setters are
 * chained on an instance from create(). find then tries an existing member with that name, then
 * the keywords CREATOR, SELF with an optional number, and SYSTEM, in that order. findOrCreate
 * returns the found member's id, or creates a new member with the name and returns that id. The
 * context and the name must be set before find, since both are dereferenced there.
 */
package ch.veltavan.ivy.workflow.task.responsible.impl;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.internal.securitymember.SecurityMemberRepository;

import java.util.ArrayList;
import java.util.List;

public class ResponsibleResolver
{
  private ISecurityContext securityContext;
  private String responsibleName;
  private IUser creatorUser;
  
  public record Self(int nr, IUser user) {}
  private Selfs selfs = Selfs.NONE;

  public static ResponsibleResolver create()
  {
    return new ResponsibleResolver();
  }
  
  public ResponsibleResolver securityContext(ISecurityContext securityContext)
  {
    this.securityContext = securityContext;
    return this;
  }
  
  public ResponsibleResolver responsibleName(String responsibleName)
  {
    // Null becomes an empty string, so the keyword checks below can call startsWith and equals
    // without a null check.
    this.responsibleName = responsibleName == null ? "" : responsibleName;
    return this;
  }
  
  public ResponsibleResolver creatorUser(IUser creatorUser)
  {
    this.creatorUser = creatorUser;
    return this;
  }

  public ResponsibleResolver selfs(Selfs selfs)
  {
    this.selfs = selfs;
    return this;
  }
  
  /**
   * An existing member wins over the keywords, so a member actually named SYSTEM is returned
   * instead of the system user.
   */
  public ISecurityMember find()
  {
    var member = findSecurityMember();
    if (member != null)
    {
      return member;
    }
    if (isCreator())
    {
      return creatorUser;
    }
    if (isSelf())
    {
      return getSelfUser();
    }
    if (isSystem())
    {
      return getSystemUser();
    }
    return null;
  }

  public String findOrCreate(IPersistentTransaction tx)
  {
    var member = find();
    if (member != null)
    {
      return member.getSecurityMemberId();
    }
    // Nothing matched, so a new member named after the raw name is created in this context and its
    // id is returned.
    return createNewResponsible(tx, responsibleName);
  }

  private String createNewResponsible(IPersistentTransaction tx, String responsible)
  {
    SecurityMemberRepository members = (SecurityMemberRepository)ISecurityManager.instance().securityMembers();
    return members.create(tx, securityContext.getId(), responsible);
  }

  private ISecurityMember findSecurityMember()
  {
    return securityContext.members().find(responsibleName);
  }
  
  private IUser getSelfUser()
  {
    var selfNr = parseSelfNr();
    // SELF and SELF1 both parse to 1 and land on nr 0, and SELF2 lands on nr 1. An unparsable
    // suffix gives -1, then -2, which yields null.
    selfNr--; // SELF == SELF 1; == SELF0
    return selfs.get(selfNr);
  }

  private int parseSelfNr()
  {
    var selfNrString = responsibleName.substring("SELF".length());
    if (selfNrString.isEmpty())
    {
      return 1;
    }
    
    try
    { 
      return Integer.parseInt(selfNrString);
    }
    catch (NumberFormatException ex)
    {
      return -1;
    }
  }
  
  private boolean isSelf()
  {
    if (responsibleName.startsWith("SELF") && selfs.hasSelfs())
    {
      return true;
    }
    return false;
  }

  private boolean isCreator()
  {
    if ("CREATOR".equals(responsibleName) && creatorUser != null)
    {
      return true;
    }
    return false;
  }  
  
  private boolean isSystem()
  {
    return "SYSTEM".equals(responsibleName);
  }  
  
  private IUser getSystemUser()
  { 
    return securityContext.sessions().systemUser().getSessionUser();
  }  

  public static class Selfs {

    /**
     * Default for every resolver not given selfs: a single shared instance with an empty list, so
     * isSelf is false.
     */
    public static final Selfs NONE = new Selfs();
    private final List<Self> selfs = new ArrayList<>();
    
    public void add(Self self) {
      selfs.add(self);
    }
    
    private IUser get(int selfNr) {
      if (selfNr < 0) {
        return null;
      }
      if (selfNr >= selfs.size()) {
        return null;
      }
      return selfs.stream()
        .filter(self -> self.nr == selfNr)
        .findAny()
        .map(Self::user)
        .orElse(null);
    }
  
    private boolean hasSelfs() {
      return !selfs.isEmpty();
    }    
  }
}
