/*
 * Presents a stored User data object through the IUser interface, reading fields straight from it
 * and writing every change back into it. Each mutating method ends by calling userChanged, which
 * hands this wrapper to the UserConfiguration so it can react. Additional properties live as
 * AdditionalProperty data inside the User and are wrapped in AdditionalPropertyImpl objects only
 * when handed out, so wrappers are created fresh on each read.
 */
package ch.veltavan.ivy.user.internal;

import ch.veltavan.ivy.user.IAdditionalProperty;
import ch.veltavan.ivy.user.IUser;
import ch.veltavan.ivy.user.InvalidPropertyNameException;
import ch.veltavan.ivy.user.InvalidUsernameException;
import ch.veltavan.ivy.user.internal.model.AdditionalProperty;
import ch.veltavan.ivy.user.internal.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of IUser
 * 
 */
@SuppressWarnings("synthetic-access")
public class UserImpl implements IUser
{
  /**
   * Owner of this user; supplies the object factory, the username existence check and the change
   * callback.
   */
  private final UserConfiguration config;
  private final User data;

  /**
   * Class constructor for UserImpl.
   */
  UserImpl(UserConfiguration config, User data)
  {
    this.config = config;
    this.data = data;
  }
  
  void userChanged()
  {
    this.config.userChanged(this);
  }
  
  public void addAdditionalProperty(IAdditionalProperty property) throws InvalidPropertyNameException
  {
    // Names are matched with case-sensitive equals, so "Color" and "color" can both exist.
    if(hasAdditionalProperty(property.getName()))
    {
      throw new InvalidPropertyNameException("The user already has a property with the name '"+property.getName()+"'");
    }
    // The cast requires an AdditionalPropertyImpl; any other IAdditionalProperty throws
    // ClassCastException.
    data.getAdditionalProperties().add( ((AdditionalPropertyImpl)property).getData() );
    userChanged();
  }

  public void addAdditionalProperty(String name, String value) throws InvalidPropertyNameException
  {
    AdditionalProperty propertyData = config.getObjectFactory().createAdditionalProperty();
    propertyData.setName(name);
    propertyData.setValue(value);
    AdditionalPropertyImpl property = new AdditionalPropertyImpl(this, propertyData);
    // Duplicate names are rejected here, before anything is stored.
    addAdditionalProperty(property);
    userChanged();

  }

  public void addRole(String roleIdentifier)
  {
    // Roles are kept free of duplicates, and no notification is sent when the role is already
    // present.
    if (!data.getRoles().contains(roleIdentifier))
    {
      data.getRoles().add(roleIdentifier);
      userChanged();
    }
  }

  public List<IAdditionalProperty> getAdditionalProperties()
  {
    // A new list is built on each call, so changing it does not alter the user; each wrapper is
    // given the stored property object itself.
    ArrayList<IAdditionalProperty> properties = new ArrayList<IAdditionalProperty>();
    for(AdditionalProperty property : data.getAdditionalProperties())
    {
      properties.add(new AdditionalPropertyImpl(this, property));
    }
    return properties;
  }

  public String getEmailAddress()
  {
    return data.getEmailAddress();
  }

  public String getFullName()
  {
    return data.getFullName();
  }

  public String getPassword()
  {
    return data.getPassword();
  }

  public List<String> getRoles()
  {
    // Read-only view; callers change roles through addRole and removeRole.
    return Collections.unmodifiableList(data.getRoles()); 
  }

  public String getUsername()
  {
    return data.getUsername();
  }

  public void removeAdditionalProperty(IAdditionalProperty property)
  {
    data.getAdditionalProperties().remove(((AdditionalPropertyImpl)property).getData());
    userChanged();
  }
  
  public void removeAdditionalProperty(String name)
  {
    // Only the first property with a matching name is removed, and the user is notified only if
    // one was found.
    AdditionalProperty propToRemove = null;
    for(AdditionalProperty prop : data.getAdditionalProperties())
    {
      if(prop.getName().equals(name))
      {
        propToRemove = prop;
        break;
      }
    }
    if(propToRemove != null)
    {
      data.getAdditionalProperties().remove(propToRemove);
      userChanged();
    }
  }

  public void removeRole(String roleIdentifier)
  {
    // Unlike addRole, this notifies even when the role was not present.
    data.getRoles().remove(roleIdentifier);
    userChanged();
  }

  public void setEmailAddress(String newEmailAddress)
  {
    data.setEmailAddress(newEmailAddress);
    userChanged();
  }

  public void setFullName(String newFullName)
  {
    data.setFullName(newFullName);
    userChanged();
  }

  public void setPassword(String newPassword)
  {
    data.setPassword(newPassword);
    userChanged();
  }

  public void setUsername(String newUsername) throws InvalidUsernameException
  {
    // Names are compared after trimming, so renaming "bob" to " bob " skips the existence check
    // and stores " bob " as given; a null new username throws NullPointerException.
    if (!newUsername.trim().equals(this.getUsername().trim())
            && this.config.checkUsernameExists(newUsername))
    {
      throw new InvalidUsernameException("There is already a user with the username \""+newUsername+"\"");
    }
    data.setUsername(newUsername);      
    userChanged();
  }

  public boolean hasAdditionalProperty(String name)
  {
    for(AdditionalProperty prop : data.getAdditionalProperties())
    {
      if(prop.getName().equals(name))
      {
        return true;
      }
    }
    return false;
  }

  public IAdditionalProperty createNewAdditionalProperty(String name)
  {
    AdditionalProperty propertyData = config.getObjectFactory().createAdditionalProperty();
    propertyData.setName(name);
    // The wrapper gets no owning user, and its data is not in this user's list until it is passed
    // to addAdditionalProperty.
    IAdditionalProperty property = new AdditionalPropertyImpl(null, propertyData);
    return property;
  }

  public void replaceAdditionalPropertiesList(List<IAdditionalProperty> properties) throws InvalidPropertyNameException
  {
    List<AdditionalProperty> dataList = data.getAdditionalProperties(); 
    // Clearing comes first, so a duplicate name in the input throws with only the earlier entries
    // re-added; the clearing itself is always notified.
    dataList.clear();
    userChanged();
    
    for(IAdditionalProperty prop : properties)
    {
      addAdditionalProperty(prop);
    }
  }

  /**
   * @return the data
   */
  User getData()
  {
    return data;
  }

  public IAdditionalProperty getAdditionalProperty(String propertyName)
  {
    for(AdditionalProperty prop : data.getAdditionalProperties())
    {
      if(prop.getName().equals(propertyName))
      {
        return new AdditionalPropertyImpl(this, prop);
      }
    }
    // A name with no matching property yields null rather than an exception.
    return null;
  }
  
  @Override
  public String toString()
  {
    // Starts with Object's class name and hash code, so two wrappers of the same user print
    // differently.
    return super.toString() + " [Username: " + this.data.getUsername() + ", Fullname:" + this.data.getFullName() + "]";
  }
}
