package ch.veltavan.ivy.security.administrator;

import java.time.Instant;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * An administrator of the engine: a user of the system security context, either configured
 * (with a password) or taken over from an identity provider (with an external id). Built with
 * {@link #create()}.
 */
public final class Administrator
{
  private final String username;
  private final String password;
  private final String email;
  private final String fullName;
  private final Locale language;
  private final Locale formattingLanguage;
  private final Instant lastLogin;
  private final String externalId;
  private final boolean enabled;

  private Administrator(Builder builder)
  {
    this.username = builder.username;
    this.password = builder.password;
    this.email = builder.email;
    this.fullName = builder.fullName;
    this.language = builder.language;
    this.formattingLanguage = builder.formattingLanguage;
    this.lastLogin = builder.lastLogin;
    this.externalId = builder.externalId;
    this.enabled = builder.enabled;
  }

  public static Builder create()
  {
    return new Builder();
  }

  public String username()
  {
    return username;
  }

  /**
   * @return the password, clear text or hashed, as configured; null if none is known
   */
  public String password()
  {
    return password;
  }

  public String email()
  {
    return email;
  }

  public String fullName()
  {
    return fullName;
  }

  public Locale language()
  {
    return language;
  }

  public Locale formattingLanguage()
  {
    return formattingLanguage;
  }

  /**
   * @return the time of the last login, or null if the administrator never logged in
   */
  public Instant lastLogin()
  {
    return lastLogin;
  }

  public boolean enabled()
  {
    return enabled;
  }

  /**
   * @return true if the administrator was taken over from an identity provider
   */
  public boolean external()
  {
    return StringUtils.isNotBlank(externalId);
  }

  /**
   * @return true if the administrator can be activated, i.e. has a password
   */
  public boolean validate()
  {
    return StringUtils.isNotEmpty(password);
  }

  /**
   * Builds an {@link Administrator}; an administrator is enabled unless told otherwise.
   */
  public static final class Builder
  {
    private String username;
    private String password;
    private String email;
    private String fullName;
    private Locale language;
    private Locale formattingLanguage;
    private Instant lastLogin;
    private String externalId;
    private boolean enabled = true;

    private Builder()
    {
    }

    public Builder username(String name)
    {
      this.username = name;
      return this;
    }

    public Builder password(String pwd)
    {
      this.password = pwd;
      return this;
    }

    public Builder email(String address)
    {
      this.email = address;
      return this;
    }

    public Builder fullName(String name)
    {
      this.fullName = name;
      return this;
    }

    public Builder language(Locale locale)
    {
      this.language = locale;
      return this;
    }

    public Builder formattingLanguage(Locale locale)
    {
      this.formattingLanguage = locale;
      return this;
    }

    public Builder lastLogin(Instant timestamp)
    {
      this.lastLogin = timestamp;
      return this;
    }

    public Builder externalId(String id)
    {
      this.externalId = id;
      return this;
    }

    public Builder enabled(boolean isEnabled)
    {
      this.enabled = isEnabled;
      return this;
    }

    public Administrator toAdministrator()
    {
      return new Administrator(this);
    }
  }
}
