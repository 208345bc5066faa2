/*
 * Holds the data for creating a user as an immutable record and builds it through a fluent
 * builder. create checks the name and returns a BuilderImpl, each setter stores one value and
 * returns the same builder, and toNewUser copies the collected values into a new record. The getX
 * methods required by NewUser return the record components, so a NewUserImpl reads the same
 * through its record accessors and its interface getters. Values never set stay null, except the
 * full name, which starts as the name.
 */
package ch.veltavan.ivy.security.user.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.security.user.NewUser;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * See {@link NewUser}.
 */
public record NewUserImpl(String name, String fullName, String password, String clearTextPassword,
        Locale language, Locale formattingLanguage, String mailAddress, String externalName, String externalId)
        implements NewUser {
  /**
   * Creates a builder for a new user
   *
   * @param name the name of the new user
   * @return the user builder
   */
  public static Builder create(String name) {
    // The name goes through API.checkParameterNotEmpty before any builder is made, so every
    // builder and every record it builds carries the name given here.
    API.checkParameterNotEmpty(name, "name");
    return new BuilderImpl(name);
  }

  public static final class BuilderImpl implements Builder {
    private final String name;
    private String fullName;
    private String password;
    private String clearTextPassowrd;
    private Locale language;
    private Locale formattingLanguage;
    private String mailAddress;
    private String externalName;
    private String externalId;

    private BuilderImpl(String name) {
      this.name = name;
      // The full name defaults to the name, so a user built without calling fullName still gets
      // one.
      this.fullName = name;
    }

    @Override
    public NewUser.Builder fullName(String fullName) {
      // Blank input is ignored rather than stored. For example, fullName("  ") or fullName(null)
      // keeps the earlier value, which may be the default name.
      if (StringUtils.isNotBlank(fullName)) {
        this.fullName = fullName;
      }
      return this;
    }

    @Override
    public NewUser.Builder password(String password) {
      this.password = password;
      return this;
    }

    @Override
    public NewUser.Builder clearTextPassword(String clearTextPassowrd) {
      this.clearTextPassowrd = clearTextPassowrd;
      return this;
    }

    @Override
    public NewUser.Builder mailAddress(String mailAddress) {
      this.mailAddress = mailAddress;
      return this;
    }

    @Override
    public NewUser.Builder language(Locale language) {
      this.language = language;
      return this;
    }

    @Override
    public NewUser.Builder formattingLanguage(Locale formattingLanguage) {
      this.formattingLanguage = formattingLanguage;
      return this;
    }

    @Override
    public Builder externalId(String externalId) {
      this.externalId = externalId;
      return this;
    }

    @Override
    public Builder externalName(String externalName) {
      this.externalName = externalName;
      return this;
    }

    @Override
    public NewUser toNewUser() {
      // Each call builds a new record from the current fields. The builder is not reset, so it can
      // be changed and used again for another user.
      return new NewUserImpl(name, fullName, password, clearTextPassowrd, language,
              formattingLanguage, mailAddress, externalName, externalId);
    }
  }

  @Override
  public String getName() {
    return this.name;
  }

  @Override
  public String getFullName() {
    return this.fullName;
  }

  @Override
  public String getPassword() {
    return this.password;
  }

  @Override
  public String getClearTextPassword() {
    return this.clearTextPassword;
  }

  @Override
  public String getMailAddress() {
    return this.mailAddress;
  }

  @Override
  public Locale getLanguage() {
    return this.language;
  }

  @Override
  public Locale getFormattingLanguage() {
    return this.formattingLanguage;
  }

  @Override
  public String getExternalId() {
    return this.externalId;
  }

  @Override
  public String getExternalName() {
    return this.externalName;
  }
}
