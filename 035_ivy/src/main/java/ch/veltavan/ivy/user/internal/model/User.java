/*
 * JAXB binding for one user entry, read and written field by field in propOrder sequence, with
 * repeated role and property elements gathered into lists.
 */
package ch.veltavan.ivy.user.internal.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One user of a users.xml file with its roles and additional properties.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder =
{
        "username",
        "fullName",
        "emailAddress",
        "password",
        "roles",
        "additionalProperties"
})
public class User
{
  // The only element marked required; the other text fields may be absent and then stay null.
  @XmlElement(required = true)
  protected String username;
  protected String fullName;
  protected String emailAddress;
  protected String password;
  // Each repeated role element adds one string here, without a wrapper element.
  @XmlElement(name = "role")
  protected List<String> roles;
  @XmlElement(name = "property")
  protected List<AdditionalProperty> additionalProperties;

  public String getUsername()
  {
    return username;
  }

  public void setUsername(String value)
  {
    this.username = value;
  }

  public String getFullName()
  {
    return fullName;
  }

  public void setFullName(String value)
  {
    this.fullName = value;
  }

  public String getEmailAddress()
  {
    return emailAddress;
  }

  public void setEmailAddress(String value)
  {
    this.emailAddress = value;
  }

  public String getPassword()
  {
    return password;
  }

  public void setPassword(String value)
  {
    this.password = value;
  }

  // Creates the list on first access and returns the field itself, so a user without roles gets an
  // empty list and additions change this user.
  public List<String> getRoles()
  {
    if (roles == null)
    {
      roles = new ArrayList<>();
    }
    return this.roles;
  }

  // Same lazy creation as getRoles, for the property elements.
  public List<AdditionalProperty> getAdditionalProperties()
  {
    if (additionalProperties == null)
    {
      additionalProperties = new ArrayList<>();
    }
    return this.additionalProperties;
  }
}
