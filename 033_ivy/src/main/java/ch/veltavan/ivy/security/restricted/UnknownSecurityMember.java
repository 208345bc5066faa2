/*
 * Stands in for a security member that is known only by its id and names, as an immutable record.
 * It answers every membership, enabled and availability query negatively, so callers can show the
 * member without granting it anything. The builder sets the six record components one at a time
 * and hands them to the record's constructor.
 */
package ch.veltavan.ivy.security.restricted;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUserToken;

/**
 * A stub member that represents any member of a security
 * context that is currently not known locally.
 * 
 * @param context
 * @param securityMemberId
 * @param name
 * @param memberName
 * @param displayName
 * @param isUser
 */
public record UnknownSecurityMember(ISecurityContext context, String securityMemberId,
    String name, String memberName, String displayName, boolean isUser) implements ISecurityMember
{
  @Override
  public boolean isMember(IUserToken userToken)
  {
    // Never a member for any token, so no check that goes through this object succeeds.
    return false;
  }

  @Override
  public boolean isEnabled()
  {
    return false;
  }

  /**
   * Enabling and disabling do nothing, so isEnabled keeps returning false.
   */
  @Override
  public void enable()
  {
  }

  @Override
  public void disable()
  {
  }

  @Override
  public String getMemberName()
  {
    return memberName;
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public String getDisplayName()
  {
    return displayName;
  }

  @Override
  public long getId()
  {
    // Every instance returns -1 here; getSecurityMemberId holds the real identifier.
    return -1;
  }

  @Override
  public String getSecurityMemberId()
  {
    return securityMemberId;
  }

  @Override
  public ISecurityContext getSecurityContext()
  {
    return context;
  }

  @Override
  public boolean available()
  {
    // Always reports itself as unavailable, in line with isEnabled and isMember.
    return false;
  }

  public static Builder create()
  {
    return new Builder();
  }

  public static class Builder
  {
    /**
     * Setters left uncalled keep their defaults (null, or false for isUser), and nothing checks
     * them before building.
     */
    private ISecurityContext context;
    private String securityMemberId;
    private String name;
    private String memberName;
    private String displayName;
    private boolean isUser;

    public Builder context(ISecurityContext context)
    {
      this.context = context;
      return this;
    }

    public Builder securityMemberId(String securityMemberId)
    {
      this.securityMemberId = securityMemberId;
      return this;
    }

    public Builder name(String name)
    {
      this.name = name;
      return this;
    }

    public Builder memberName(String memberName)
    {
      this.memberName = memberName;
      return this;
    }

    public Builder displayName(String displayName)
    {
      this.displayName = displayName;
      return this;
    }

    public Builder isUser(boolean isUser)
    {
      this.isUser = isUser;
      return this;
    }

    public UnknownSecurityMember toMember()
    {
      // Each call builds a new record from the current values, so one builder can produce several
      // members.
      return new UnknownSecurityMember(context, securityMemberId, name, memberName, displayName, isUser);
    }
  }
}
