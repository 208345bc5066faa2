/*
 * JAXB root binding whose repeated user elements, with no wrapper, fill one list.
 */
package ch.veltavan.ivy.user.internal.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root of a users.xml file: the list of users of one project.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder =
{
        "users"
})
@XmlRootElement(name = "users")
public class UserConfig
{
  @XmlElement(name = "user")
  protected List<User> users;

  // Returns the field itself, created on first access, so adding to the result changes this config
  // and no users gives an empty list, not null.
  public List<User> getUsers()
  {
    if (users == null)
    {
      users = new ArrayList<>();
    }
    return this.users;
  }
}
