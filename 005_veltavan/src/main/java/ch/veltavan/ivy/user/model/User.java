/*
 * Mutable model of a test user with a required name, an optional password, full name and mail, and
 * collections of roles and properties. The Jackson annotations name and describe the fields for
 * schema generation, matching the keys UserSerializer uses in YAML. Equality and hashing cover
 * name, full name, mail, roles and properties but not the password.
 */
package ch.veltavan.ivy.user.model;

import ch.veltavan.api.API;

import com.fasterxml.jackson.annotation.JsonClassDescription;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import io.github.axonivy.json.schema.annotations.Examples;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@JsonClassDescription("Test User to simulate workflows in dev/demo mode.")
public class User {

  @JsonProperty(value = "Name", required = true)
  @JsonPropertyDescription("Unique test user name, e.g. John")
  private String name;

  @JsonProperty("FullName")
  @JsonPropertyDescription("Full name, e.g. John Doe")
  private String fullName;

  @JsonProperty("Password")
  @JsonPropertyDescription("Test password as plain text string")
  private String password;

  @JsonProperty("Mail")
  @JsonPropertyDescription("Mail address, e.g. john.doe@company.example")
  private String mail;

  @JsonProperty("Roles")
  @JsonPropertyDescription("Roles from roles.yaml that this user owns")
  private List<String> roles;

  @JsonProperty("Properties")
  @JsonPropertyDescription("Static user properties")
  @Examples({"country: de_CH", "maritalStatus: married", "auth: 2FA"})
  private Map<String, String> properties;

  /**
   * Creates a user with no password, full name or mail, and with empty roles and properties.
   */
  public User(String name) {
    this(name, null, null, null, List.of(), Map.of());
  }

  public User(String name, String password, String fullName, String mail, List<String> roles,
      Map<String, String> properties) {
    // Name, roles and properties must be non-null; password, full name and mail may be null.
    API.checkParameterNotNull(name, "name");
    API.checkParameterNotNull(roles, "roles");
    API.checkParameterNotNull(properties, "properties");
    this.name = name;
    this.password = password;
    this.fullName = fullName;
    this.mail = mail;
    // Copies roles and properties into new mutable collections, so later changes to the caller's
    // collections do not affect this user, and immutable inputs such as List.of can still be
    // edited through the getters.
    this.roles = new ArrayList<>(roles);
    this.properties = new HashMap<>(properties);
  }

  public String name() {
    return name;
  }

  public void name(String newName) {
    this.name = newName;
  }

  public String password() {
    return password;
  }

  public void password(String newPass) {
    this.password = newPass;
  }

  public String fullName() {
    return fullName;
  }

  public void fullName(String newName) {
    this.fullName = newName;
  }

  public String mail() {
    return mail;
  }

  public void mail(String newMail) {
    this.mail = newMail;
  }

  public List<String> roles() {
    return roles;
  }

  /**
   * Unlike the constructor, this setter and the properties setter store the given collection as
   * is, with no copy or null check.
   */
  public void roles(List<String> newRoles) {
    this.roles = newRoles;
  }

  public Map<String, String> properties() {
    return properties;
  }

  public void properties(Map<String, String> newProps) {
    this.properties = newProps;
  }

  @Override
  public int hashCode() {
    // Password is left out here and in equals, so two users differing only in password are equal
    // and hash alike.
    return Objects.hash(fullName, name, mail, roles, properties);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    User other = (User) obj;
    if (Objects.equals(name, other.name) && Objects.equals(fullName, other.fullName)
        && Objects.equals(mail, other.mail) && Objects.equals(roles, other.roles)
        && Objects.equals(properties, other.properties)) {
      return true;
    }
    return false;
  }

  @Override
  public String toString() {
    // Only the name is shown, so ProjectUsers.toString prints a list of names.
    return name;
  }
}
