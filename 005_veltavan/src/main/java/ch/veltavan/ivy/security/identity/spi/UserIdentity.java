package ch.veltavan.ivy.security.identity.spi;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A user as an identity provider knows it; built with {@link #create()}.
 */
public final class UserIdentity {

  private final String userName;
  private final String externalName;
  private final String externalId;
  private final String fullName;
  private final String email;
  private final Locale language;
  private final Set<RoleIdentity> roles;
  private final Map<String, String> properties;

  private UserIdentity(Builder builder) {
    this.userName = builder.userName;
    this.externalName = builder.externalName;
    this.externalId = builder.externalId;
    this.fullName = builder.fullName;
    this.email = builder.email;
    this.language = builder.language;
    this.roles = Collections.unmodifiableSet(new LinkedHashSet<>(builder.roles));
    this.properties = Collections.unmodifiableMap(new LinkedHashMap<>(builder.properties));
  }

  /**
   * @return a builder for a new user identity
   */
  public static Builder create() {
    return new Builder();
  }

  public String userName() {
    return userName;
  }

  /**
   * @return the name of the user in the identity provider, e.g. its distinguished name
   */
  public String externalName() {
    return externalName;
  }

  /**
   * @return the id of the user in the identity provider
   */
  public String externalId() {
    return externalId;
  }

  public String fullName() {
    return fullName;
  }

  public String email() {
    return email;
  }

  /**
   * @return the language of the user, or null if the identity provider does not know it
   */
  public Locale language() {
    return language;
  }

  /**
   * @return the mapped roles that the user owns
   */
  public Set<RoleIdentity> roles() {
    return roles;
  }

  /**
   * @return the user properties, by property name
   */
  public Map<String, String> properties() {
    return properties;
  }

  /**
   * Builds a {@link UserIdentity}.
   */
  public static final class Builder {

    private String userName;
    private String externalName;
    private String externalId;
    private String fullName;
    private String email;
    private Locale language;
    private final Set<RoleIdentity> roles = new LinkedHashSet<>();
    private final Map<String, String> properties = new LinkedHashMap<>();

    private Builder() {
    }

    public Builder userName(String name) {
      this.userName = name;
      return this;
    }

    public Builder externalName(String name) {
      this.externalName = name;
      return this;
    }

    public Builder externalId(String id) {
      this.externalId = id;
      return this;
    }

    public Builder fullName(String name) {
      this.fullName = name;
      return this;
    }

    public Builder email(String address) {
      this.email = address;
      return this;
    }

    public Builder language(Locale locale) {
      this.language = locale;
      return this;
    }

    /**
     * @param role a mapped role that the user owns
     * @return this
     */
    public Builder role(RoleIdentity role) {
      roles.add(role);
      return this;
    }

    /**
     * @param mappedRoles mapped roles that the user owns
     * @return this
     */
    public Builder roles(Set<RoleIdentity> mappedRoles) {
      roles.addAll(mappedRoles);
      return this;
    }

    /**
     * @param name name of the user property
     * @param value value of the user property
     * @return this
     */
    public Builder property(String name, String value) {
      properties.put(name, value);
      return this;
    }

    /**
     * @return the user identity with the values given so far
     */
    public UserIdentity toUserIdentity() {
      return new UserIdentity(this);
    }
  }
}
