/*
 * Client-side view of one persisted security member, either a user or a role, that reads its
 * fields from the member data and writes changes through executeDataManipulator, whose lambda
 * returns the changed data. Users are stored with a member name made of their name prefixed by
 * "#", and the static helpers convert between the two forms. Disabling a member publishes a
 * SecurityMemberDisableEvent on the event bus.
 */
package ch.veltavan.ivy.security.internal.securitymember;

import ch.veltavan.bus.EventBus;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.security.internal.SecurityManager;
import ch.veltavan.ivy.security.internal.data.SecurityMemberData;
import ch.veltavan.ivy.security.restricted.IInternalSecurityMember;
import ch.veltavan.ivy.security.restricted.event.SecurityMemberDisableEvent;

public class SecurityMember extends PersistentClientObject<SecurityMemberData> implements IInternalSecurityMember
{
  private static final String USER_MEMBER_PREFIX = "#";

  static IPersistentClientObjectProvider<SecurityMemberData, SecurityMember> factory(SecurityManager securityManager)
  {
    // Each handle passed to the provider is wrapped in a new SecurityMember.
    return handle -> new SecurityMember(securityManager, handle);
  }

  private SecurityMember(SecurityManager securityManager, IPersistentObjectHandle<SecurityMemberData> dataHandle)
  {
    super(securityManager.getPersistencyService(), SecurityMemberData.class, dataHandle);
  }

  @Override
  public String getId()
  {
    return getData().getSecurityMemberId();
  }

  @Override
  public String getName()
  {
    return getData().getName();
  }

  @Override
  public void setName(String name)
  {
    executeDataManipulator((transaction, data) ->
    {
      // setName returns new data, hence the reassignment; a user named "admin" gets member name
      // "#admin", while a role keeps a member name equal to its name.
      data = data.setName(name);
      String newMemberName = name;
      if (data.getType() == SecurityMemberType.USER)
      {
        newMemberName = toUserMemberName(name);
      }
      return data.setMemberName(newMemberName);
    });
  }

  @Override
  public String getMemberName()
  {
    return getData().getMemberName();
  }

  @Override
  public String getDisplayName()
  {
    return getData().getDisplayName();
  }

  @Override
  public long getSecuritySystemId()
  {
    return getData().getSecuritySystemId();
  }

  @Override
  public void setDisplayName(String displayName)
  {
    executeDataManipulator((transaction, data) -> data.setDisplayName(displayName));
  }

  @Override
  public String getKey()
  {
    // Security member keys are strings, so the cast narrows the inherited key.
    return (String) super.getKey();
  }

  @Override
  public boolean isUser()
  {
    var type = getData().getType();
    return SecurityMemberType.USER.equals(type);
  }

  @Override
  public boolean isEnabled()
  {
    return getData().getEnabled();
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    executeDataManipulator((transaction, data) ->
    {
      // The event is published inside the manipulator before the flag changes, on every disable
      // call, even when the member is already disabled; enabling publishes nothing.
      if (!enabled)
      {
        EventBus.instance().publish(new SecurityMemberDisableEvent(SecurityMember.this));
      }
      return data.setEnabled(enabled);
    });
  }

  public static String toUserMemberName(String name)
  {
    return USER_MEMBER_PREFIX + name;
  }

  public static boolean isUserMemberName(String memberName)
  {
    return memberName.startsWith(USER_MEMBER_PREFIX);
  }

  public static String toName(String memberName)
  {
    // Strips exactly one leading "#", e.g. "#admin" becomes "admin"; any other string is returned
    // unchanged.
    if (memberName.startsWith(USER_MEMBER_PREFIX))
    {
      return memberName.substring(1);
    }
    return memberName;
  }
}
