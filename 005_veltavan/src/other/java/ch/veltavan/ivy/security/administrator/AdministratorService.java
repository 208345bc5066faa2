/*
 * Manages server administrators in two stores: entries under the Administrators configuration key,
 * and users of the system security context. Config reads and writes the configuration entries, Db
 * maps administrators onto system users, and the service routes save between them. An external
 * user gets only its language settings written to the system user, while any other admin goes to
 * the configuration. The service also reports and triggers the system context's synchronization
 * and tells whether an identity provider other than ivy is set.
 */
package ch.veltavan.ivy.security.administrator;

import ch.veltavan.api.API;
import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.internal.context.SecurityContext;
import ch.veltavan.ivy.security.internal.user.User;
import ch.veltavan.ivy.security.user.NewUser;
import ch.veltavan.ivy.security.user.login.Login;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;

public class AdministratorService
{
  private final Config config;
  private final Db db;

  public AdministratorService(IConfiguration config, SecurityContext system)
  {
    API.checkParameterNotNull(config, "config");
    this.config = new Config(config);
    this.db = new Db(system);
  }

  public static AdministratorService instance()
  {
    return new AdministratorService(IConfiguration.instance(),
            (SecurityContext) ISecurityContextRepository.instance().getSystem());
  }

  public Config config()
  {
    return config;
  }

  public Db db()
  {
    return db;
  }

  /**
   * The user lookup decides the route: a missing or non-external user has its whole record written
   * to the configuration, which is what the synchronizer copies into system users.
   */
  public void save(Administrator admin)
  {
    var user = db().system.users().find(admin.username());
    if (user != null && user.isExternal())
    {
      // external users are managed by the identity provider, only the language is stored locally
      db.updateLanguage(admin);
      return;
    }
    config.save(admin);
  }

  public boolean isSynchRunning()
  {
    return db.system.isSynchronizationRunning();
  }

  public void triggerSynch()
  {
    db.system.triggerSynchronization();
  }

  public boolean hasIdentityProvider()
  {
    // Any provider id other than "ivy" counts as an identity provider; calling equals on the
    // literal also makes a null id return true instead of throwing.
    return !"ivy".equals(db.system.identityProvider().id());
  }

  /**
   * Reads and writes administrators as users of the system security context; the annotation
   * suppresses warnings about APIs marked for removal.
   */
  @SuppressWarnings("removal")
  public static class Db
  {
    private final SecurityContext system;

    public Db(SecurityContext system)
    {
      this.system = system;
    }

    /**
     * Copies username, full name, clear-text password, mail, language and formatting language into
     * a new system user; external id and enabled state are not set.
     */
    public void create(Administrator admin)
    {
      NewUser newUser = NewUser.create(admin.username())
              .fullName(admin.fullName())
              .clearTextPassword(admin.password())
              .mailAddress(admin.email())
              .language(admin.language())
              .formattingLanguage(admin.formattingLanguage())
              .toNewUser();
      system.users().create(newUser);
    }

    public void delete(String name)
    {
      system.users().delete(name);
    }

    /**
     * Maps every user from the paged query and sorts by username ignoring case, e.g. "admin",
     * "Bob", "carol".
     */
    public List<Administrator> all()
    {
      return system.users().paged().stream()
              .map(this::toAdmin)
              .sorted(Comparator.comparing(Administrator::username, String.CASE_INSENSITIVE_ORDER))
              .toList();
    }

    private Administrator toAdmin(IUser user)
    {
      // A user with no recorded login yields a null last login instead of failing on the
      // timestamp.
      Login lastLogin = user.logins().last();
      return Administrator.create()
              .username(user.getName())
              .email(user.getEMailAddress())
              .fullName(user.getFullName())
              .language(user.getLanguage())
              .formattingLanguage(user.getFormattingLanguage())
              .lastLogin(lastLogin == null ? null : lastLogin.timestamp())
              .externalId(user.getExternalId())
              .enabled(user.isEnabled())
              .toAdministrator();
    }

    /**
     * Unknown usernames are ignored. Unlike Config.save, the password is always written here, even
     * when it is empty.
     */
    public void update(Administrator admin)
    {
      var user = system.users().find(admin.username());
      if (user == null)
      {
        return;
      }
      // The password setter is only on the internal User class; any other IUser implementation
      // makes this cast throw ClassCastException.
      User mutableUser = (User) user;
      mutableUser.setClearTextPassword(admin.password());
      user.setEMailAddress(admin.email());
      user.setFullName(admin.fullName());
      user.setLanguage(admin.language());
      user.setFormattingLanguage(admin.formattingLanguage());
    }

    /**
     * Used by save for external users: only language and formatting language change, other fields
     * stay as the identity provider set them.
     */
    private void updateLanguage(Administrator admin)
    {
      var user = system.users().find(admin.username());
      if (user == null)
      {
        return;
      }
      user.setLanguage(admin.language());
      user.setFormattingLanguage(admin.formattingLanguage());
    }
  }

  /**
   * Stores each admin under a key made by appending the username to the Administrators prefix,
   * with Password, Email, FullName and a Language key holding Content and Formatting.
   */
  public static class Config
  {
    private static final ConfigKey PREFIX = ConfigKey.create("Administrators");
    private static final String ADMINS = "Administrators";
    private static final String PASSWORD = "Password";
    private static final String EMAIL = "Email";
    private static final String FULL_NAME = "FullName";
    private static final String LANGUAGE = "Language";
    private static final String CONTENT = "Content";
    private static final String FORMATTING = "Formatting";

    private final IConfiguration config;

    private Config(IConfiguration config)
    {
      this.config = config;
    }

    public void save(Administrator admin)
    {
      // A blank username writes nothing at all.
      if (StringUtils.isBlank(admin.username()))
      {
        return;
      }
      ConfigKey adminKey = PREFIX.append(admin.username());
      // an empty password keeps the currently configured one
      if (admin.password() != null && !admin.password().isEmpty())
      {
        config.set(adminKey.append(PASSWORD), admin.password());
      }
      // Empty or null values remove their key rather than storing an empty string.
      setOrRemove(adminKey.append(EMAIL), admin.email());      
      setOrRemove(adminKey.append(FULL_NAME), admin.fullName());      
      ConfigKey languageKey = adminKey.append(LANGUAGE);
      setOrRemove(languageKey.append(CONTENT), toString(admin.language()));
      setOrRemove(languageKey.append(FORMATTING), toString(admin.formattingLanguage()));
    }
    
    /**
     * A null locale maps to null, so setOrRemove drops the key; otherwise Locale.toString gives
     * e.g. "de_CH".
     */
    private String toString(Locale language)
    {
      return language == null ? null : language.toString();
    }

    private void setOrRemove(ConfigKey key, String value)
    {
      if (StringUtils.isEmpty(value))
      {
        config.remove(key);
        return;
      }
      config.set(key, value);
    }

    public void delete(Administrator admin)
    {
      delete(admin.username());
    }

    public void delete(String username)
    {
      config.remove(PREFIX.append(username));
    }

    /**
     * Names come from getNames with the Password key; Collectors.toList is kept because the
     * synchronizer appends the demo admin to this list, which an unmodifiable Stream.toList result
     * would reject.
     */
    public List<Administrator> all()
    {      
      return config.getNames(ADMINS, PASSWORD).stream()
              .map(this::load)
              .collect(Collectors.toList());
    }

    /**
     * Package-private so the synchronizer can read a configured entry by name, such as the demo
     * admin's settings.
     */
    Administrator load(String name)
    {
      return load(name, PREFIX.append(name));
    }

    private Administrator load(String name, ConfigKey prefix)
    {
      String password = config.getOrDefault(prefix.append(PASSWORD));
      String email = config.getOrDefault(prefix.append(EMAIL));
      String fullName = config.getOrDefault(prefix.append(FULL_NAME));
      ConfigKey languageKey = prefix.append(LANGUAGE);
      // An unset language reads as null, which LocaleUtils.toLocale returns as null; a value such
      // as "de_CH" becomes language de with country CH.
      String language = config.get(languageKey.append(CONTENT)).orElse(null);
      String formattingLanguage = config.get(languageKey.append(FORMATTING)).orElse(null);
      return Administrator.create()
              .username(name)
              .password(password)
              .email(email)
              .fullName(fullName)
              .language(LocaleUtils.toLocale(language))
              .formattingLanguage(LocaleUtils.toLocale(formattingLanguage))
              .toAdministrator();      
    }

    /**
     * Runs the callback on any change below the Administrators key; the synchronizer hooks its
     * pass in here.
     */
    public void bind(Runnable runnable)
    {
      config.bind(ADMINS).toAnyChange(runnable);
    }
  }
}
