/*
 * Wraps one persisted security member record, user or role, and reads every property from its
 * current data. Setters do not change fields in place; each passes executeDataManipulator a
 * function that returns updated data inside a transaction. Static helpers convert between plain
 * names and member names: a user's member name is its name with a "#" prefix, and a role's member
 * name is its plain name.
 */
package ch.veltavan.ivy.security.internal.securitymember;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.security.internal.data.SecurityMemberData;
import ch.veltavan.ivy.security.restricted.IInternalSecurityMember;
import ch.veltavan.ivy.security.restricted.event.SecurityMemberDisableEvent;

public class SecurityMember extends PersistentClientObject<SecurityMemberData> implements IInternalSecurityMember
{
  private static final String USER_MEMBER_PREFIX = "#";

  /**
   * Instances are created only through this provider, which binds each data handle to the security
   * manager's persistency service.
   */
  static IPersistentClientObjectProvider<SecurityMemberData, SecurityMember> factory(ch.veltavan.ivy.security.internal.SecurityManager securityManager)
  {
    return (dataHandle) -> new SecurityMember(securityManager, dataHandle);
  }

  private SecurityMember(ch.veltavan.ivy.security.internal.SecurityManager securityManager, IPersistentObjectHandle<SecurityMemberData> dataHandle)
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
    // Data setters return a new data object, so the result is reassigned, and the name and its
    // derived member name change in one step; for a user, "jane" becomes member name "#jane".
    executeDataManipulator((tx, data) -> {
      data = data.setName(name);
      var newMemberName = name;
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
    executeDataManipulator((tx, data) -> {
      return data.setDisplayName(displayName);
    });
  }

  @Override
  public String getKey()
  {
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
    executeDataManipulator((tx, data) -> {
      if (!enabled)
      {
        // The disable event is published on every call with false, also when the member is already
        // disabled, and before the data is updated.
        IEventBus.getInstance().publish(new SecurityMemberDisableEvent(this));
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
    // memberName must not be null.
    return memberName.startsWith(USER_MEMBER_PREFIX);
  }

  public static String toName(String memberName)
  {
    return memberName.startsWith(USER_MEMBER_PREFIX) ? memberName.substring(1) : memberName;
  }

}
