/*
 * Resolves an activator string to a security member. It first looks up the raw string among the
 * security context's members. If that finds nothing, it strips one leading "$" and tests the
 * reserved names CREATOR, SELF (optionally numbered) and SYSTEM, returning null when none applies.
 * The static findActivator builds a new resolver for each call, so the mutable name field is never
 * shared between lookups. Selfs holds the numbered users that SELF names are resolved against.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUser;

import java.util.ArrayList;
import java.util.List;

public class ActivatorResolver
{
  private String activatorName;
  private final IUser creatorUser;
  private final ISecurityContext securityContext;
  private final Selfs selfs;

  private ActivatorResolver(ISecurityContext securityContext, String activatorName, IUser creatorUser,
          ActivatorResolver.Selfs selfs)
  {
    this.securityContext = securityContext;
    // A null name becomes an empty string so the later startsWith and equals calls cannot fail on
    // null.
    if (activatorName == null)
    {
      activatorName = "";
    }
    this.activatorName = activatorName;
    this.creatorUser = creatorUser;
    this.selfs = selfs;
  }

  public static ISecurityMember findActivator(ISecurityContext securityContext, String activatorName,
          IUser creatorUser, ActivatorResolver.Selfs selfs)
  {
    return new ActivatorResolver(securityContext, activatorName, creatorUser, selfs).findActivator();
  }
  
  private ISecurityMember findActivator()
  {
    // The raw name is looked up before the "$" is stripped, so a member whose name literally
    // matches wins over the reserved keywords; "$SELF" is first searched as "$SELF".
    ISecurityMember secMember = findSecurityMember();
    if (secMember != null)
    {
      return secMember;
    }
    normalizeActivatorName();
    
    // The checks run in the order CREATOR, SELF, SYSTEM. CREATOR matches only when a creator user
    // was given, and SELF only when at least one Self was added; otherwise the name falls through
    // to null.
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

  private void normalizeActivatorName()
  {
    // Only one leading "$" is removed, so "$$SYSTEM" becomes "$SYSTEM" and matches no keyword.
    if (activatorName.startsWith("$"))
    {
      activatorName = activatorName.substring(1, activatorName.length());
    }
  }
  
  private ISecurityMember findSecurityMember()
  {
    return securityContext.members().find(activatorName);
  }
  
  private IUser getSelfUser()
  {
    // The parsed number is decremented before the lookup: "SELF2" parses to 2 and asks Selfs for
    // nr 1, while plain "SELF" gives 1 and asks for nr 0.
    int selfNr = parseSelfNr();
    selfNr--;
    return selfs.get(selfNr);
  }
  
  private int parseSelfNr()
  {
    String selfNrString = activatorName.substring("SELF".length());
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
      // A non-numeric suffix such as "SELFX" yields -1, which becomes -2 after the decrement, and
      // Selfs.get returns null for it.
      return -1;
    }
  }  
  
  private boolean isSelf()
  {
    if (activatorName.startsWith("SELF") && selfs.hasSelfs())
    {
      return true;
    }
    return false;
  }

  private boolean isCreator()
  {
    if (activatorName.equals("CREATOR") && creatorUser != null)
    {
      return true;
    }
    return false;
  }

  private boolean isSystem()
  {
    return activatorName.equals("SYSTEM");
  }
  
  private IUser getSystemUser()
  {
    return securityContext.sessions().systemUser().getSessionUser();
  }  

  public static class Selfs
  {
    
    /**
     * Shared empty instance for callers without Self users; with it isSelf is always false.
     */
    static final Selfs NONE = new Selfs();
    
    private final List<Self> selfs = new ArrayList<>();

    public void add(Self self)
    {
      selfs.add(self);
    }

    /**
     * Returns null for a value below zero or not below the number of added entries. Otherwise it
     * returns the user of the first Self whose nr equals the value, or null if none does.
     */
    IUser get(int selfNr)
    {
      if ((selfNr < 0) || (selfNr >= selfs.size()))
      {
        return null;
      }
      for (Self self : selfs)
      {
        if (self.getNr() == selfNr)
        {
          return self.getUser();
        }
      }
      return null;
    }

    boolean hasSelfs()
    {
      return !selfs.isEmpty();
    }
  }
  
  static class Self
  {
    private final int nr;
    private final IUser user;

    Self(int nr, IUser user)
    {
      this.nr = nr;
      this.user = user;
    }

    int getNr()
    {
      return nr;
    }

    IUser getUser()
    {
      return user;
    }
  }
}
