/*
 * Exposes one stored User record through the IUser interface. Reads go straight to the record, and
 * collections are returned as unmodifiable live views. Every setter or adder that changes the
 * record notifies the owning UserConfiguration through userChanged. Most mutators skip the
 * notification when nothing changed; setUsername is the exception and always notifies.
 */
package ch.veltavan.ivy.user.internal;

import ch.veltavan.ivy.user.IUser;
import ch.veltavan.ivy.user.InvalidPropertyNameException;
import ch.veltavan.ivy.user.InvalidUsernameException;
import ch.veltavan.ivy.user.model.User;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class UserImpl implements IUser
{
  private final UserConfiguration config;
  private final User data;

  UserImpl(UserConfiguration config, User data) {
    this.config = config;
    this.data = data;
  }

  /**
   * Passes this wrapper to the configuration, which marks the model changed.
   */
  void userChanged()
  {
    config.userChanged(this);
  }
  
  @Override
  public void addAdditionalProperty(String propertyName, String propertyValue) throws InvalidPropertyNameException
  {
    if (hasAdditionalProperty(propertyName))
    {
      throw new InvalidPropertyNameException("The user already has a property with the name '"+propertyName+"'");
    }
    data.properties().put(propertyName, propertyValue);
    userChanged();
  }

  @Override
  public void addRole(String roleIdentifier)
  {
    // Prevents duplicate role entries and avoids a change notification when the role is already
    // present.
    if (data.roles().contains(roleIdentifier))
    {
      return;
    }
    var added = data.roles().add(roleIdentifier);
    if (added)
    {
      userChanged();
    }
  }

  @Override
  public Map<String, String> getAdditionalProperties()
  {
    // A read-only view over the record's map, so later changes to the record show through it.
    return Collections.unmodifiableMap(data.properties());
  }

  @Override
  public String getEmailAddress()
  {
    return data.mail();
  }

  @Override
  public String getFullName()
  {
    return data.fullName();
  }

  @Override
  public String getPassword()
  {
    return data.password();
  }

  @Override
  public List<String> getRoles()
  {
    return Collections.unmodifiableList(data.roles());
  }

  @Override
  public String getUsername()
  {
    return data.name();
  }

  @Override
  public void removeAdditionalProperty(String propertyName)
  {
    var removed = data.properties().remove(propertyName);
    if (removed != null)
    {
      userChanged();
    }
  }

  @Override
  public void removeRole(String roleIdentifier)
  {
    var removed = data.roles().remove(roleIdentifier);
    if (removed)
    {
      userChanged();
    }
  }

  @Override
  public void setEmailAddress(String newEmailAddress)
  {
    // Equal values, including null to null, leave the record untouched and send no notification.
    if (!Objects.equals(data.mail(), newEmailAddress))
    {
      data.mail(newEmailAddress);
      userChanged();
    }
  }

  @Override
  public void setFullName(String newFullName)
  {
    if (!Objects.equals(data.fullName(), newFullName))
    {
      data.fullName(newFullName);
      userChanged();
    }
  }

  @Override
  public void setPassword(String newPassword)
  {
    if (!Objects.equals(data.password(), newPassword))
    {
      data.password(newPassword);
      userChanged();
    }
  }

  @Override
  public void setUsername(String newUsername) throws InvalidUsernameException
  {
    // Renaming to the current name with different whitespace skips the uniqueness check: "anna" →
    // " anna" is allowed. "anna" → "bob" throws if a user named "bob" exists, even as " bob ".
    if (!newUsername.trim().equals(getUsername().trim()) && config.checkUsernameExists(newUsername))
    {
      throw new InvalidUsernameException("There is already a user with the username \""+newUsername+"\"");
    }
    // The name is stored untrimmed, and a notification is sent even if the name is identical.
    data.name(newUsername);
    userChanged();
  }

  @Override
  public boolean hasAdditionalProperty(String propertyName)
  {
    return this.data.properties().containsKey(propertyName);
  }

  User getData()
  {
    return data;
  }

  @Override
  public String getAdditionalProperty(String propertyName)
  {
    return data.properties().get(propertyName);
  }

  @Override
  public String toString()
  {
    return super.toString()+" [Username: "+data.name()+", Fullname:"+data.fullName()+"]";
  }
}
