/*
 * Overwrites a stored user with the values of its external identity and reports whether anything
 * changed. update compares each field and writes only the ones that differ, raising a flag so
 * execute either counts the user as updated or traces it as up to date. A disabled user is enabled
 * again, and properties are synced key by key.
 */
package ch.veltavan.ivy.security.internal.system.synch.operations;

import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.identity.spi.UserIdentity;
import ch.veltavan.ivy.security.internal.system.synch.SynchContext;
import ch.veltavan.ivy.security.internal.user.User;

import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class UserUpdateOperation
{
  private final SynchContext ctx;

  public UserUpdateOperation(SynchContext ctx)
  {
    this.ctx = ctx;
  }

  public void execute(IUser dbUser, UserIdentity userIdentity)
  {
    boolean updated = update((User)dbUser, userIdentity);

    if (updated)
    {
      ctx.log().trace("Updated user '"+userIdentity.userName()+"'");
      ctx.stats().increaseUserUpdated();
    }
    else
    {
      ctx.log().trace("User '"+userIdentity.userName()+"' is up to date");
    }
  }

  private boolean update(User dbUser, UserIdentity userIdentity)
  {
    boolean updated = false;

    // A disabled user is switched back on, and this alone counts as an update.
    if (!dbUser.isEnabled())
    {
      dbUser.enable();
      updated = true;
    }

    if (!Objects.equals(dbUser.getExternalName(), userIdentity.externalName()))
    {
      dbUser.setExternalName(userIdentity.externalName());
      updated = true;
    }

    if (!Objects.equals(dbUser.getName(), userIdentity.userName()))
    {
      // When the new name belongs to another user, the rename is skipped with a warning rather
      // than failing. The other fields are still synced, and a later run compares the name again.
      if (!existsAnotherUserWithSameName(dbUser, userIdentity.userName()))
      {
        dbUser.setName(userIdentity.userName());
        updated = true;
      }
    }

    if (!Objects.equals(dbUser.getExternalId(), userIdentity.externalId()))
    {
      dbUser.setExternalId(userIdentity.externalId());
      updated = true;
    }

    if (!Objects.equals(dbUser.getEMailAddress(), userIdentity.email()))
    {
      dbUser.setEMailAddress(userIdentity.email());
      updated = true;
    }

    // A null language keeps the stored one. In contrast, the external name, external id and email
    // are set to null when the identity has none.
    if (userIdentity.language()!= null && !Objects.equals(dbUser.getLanguage(), userIdentity.language()))
    {
      dbUser.setLanguage(userIdentity.language());
      updated = true;
    }

    // A blank full name falls back to the user name. For example, user name 'jdoe' with an empty
    // full name stores the full name 'jdoe'.
    String synchFullName = userIdentity.fullName();
    if (StringUtils.isBlank(synchFullName))
    {
      synchFullName = userIdentity.userName();
    }
    if (!Objects.equals(dbUser.getFullName(), synchFullName))
    {
      dbUser.setFullName(synchFullName);
      updated = true;
    }

    if (updateProperties(dbUser, userIdentity))
    {
      updated = true;
    }

    return updated;
  }

  private boolean existsAnotherUserWithSameName(IUser dbUser, String newUserName)
  {
    IUser existingUser = ctx.users().find(newUserName);
    if (existingUser == null)
    {
      return false;
    }
    // Finding this same user under the name is no conflict.
    if (existingUser.equals(dbUser))
    {
      return false;
    }
    ctx.log().warn("Can not rename user '"+dbUser.getExternalName()+"' of security system '"+ctx.config().name()+"' "
      +"from user name '"+dbUser.getName()+"' to '"+newUserName+"' because there is another user '"+existingUser.getExternalName()+"' "
      +"with the same name '"+existingUser.getName()+"'."
      +"'May be the next synchronistion could solve the conflict, if the other user was renamed/deleted in the current running synchronisation.");
    return true;
  }

  private boolean updateProperties(User dbUser, UserIdentity userIdentity)
  {
    boolean updated = false;
    for (Map.Entry<String, String> props : userIdentity.properties().entrySet())
    {
      String propertyName = props.getKey();
      String propertyValue = props.getValue();
      String dbPropertyValue = dbUser.getProperty(propertyName);
      // A null value in the identity deletes the stored property, and a non-null value is written
      // only when it differs. Stored properties whose keys are absent from the identity's map stay
      // untouched.
      if (propertyValue == null && dbPropertyValue != null)
      {
        dbUser.removeProperty(propertyName);
        updated = true;
      }
      else if (propertyValue != null && !Objects.equals(dbPropertyValue, propertyValue))
      {
        dbUser.setProperty(propertyName, propertyValue);
        updated = true;
      }
    }
    return updated;
  }

}
