/*
 * Keeps administrator accounts in two stores: the Administrators section of the configuration,
 * handled by Config, and the users of the system security context, handled by Db. Callers read and
 * write each side through config() and db(). The service itself only adds checks on the
 * synchronization state and on the identity provider. Both nested objects are built once in the
 * constructor and shared by every caller of the same service instance.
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

/**
 * This class provides functionality to keep administrators synchronized
 * 
 * This provides all fassades required to read, create, update and delete administrators
 */
public class AdministratorService
{
  private final Config config;
  private final Db db;

  public AdministratorService(IConfiguration config, SecurityContext system)
  {
    API.checkParameterNotNull(config, "config");
    this.config = new Config(config);
    db = new Db(system);
  }
  
  /**
   * Builds a new service on every call instead of caching one. It uses the global configuration
   * and the system context, cast to the internal SecurityContext type whose users() API Db relies
   * on.
   */
  public static AdministratorService instance()
  {
    return new AdministratorService(
            IConfiguration.instance(), 
            (SecurityContext)ISecurityContextRepository.instance().getSystem());
  }

  public Config config()
  {
    return config;
  }

  public Db db()
  {
    return db;    
  }

  public boolean isSynchRunning()
  {
    return db.system.isSynchronizationRunning();
  }  
  
  /**
   * Triggers a user synchronization from the identity providers.
   */
  public void triggerSynch()
  {
    db.system.triggerSynchronization();
  }
  
  public boolean hasIdentityProvider()
  {
    // An identity provider id of "ivy" makes this return false; any other id makes it return true.
    var hasNoRepository = "ivy".equals(db.system.identityProvider().id());
    return !hasNoRepository;
  }
  
  /**
   * Read and write facade over the user store of the system context. Administrators are turned
   * into NewUser on create and built back from IUser when listing.
   */
  public static class Db
  {
    private final SecurityContext system;

    public Db(SecurityContext system)
    {
      this.system = system;
    }

    public void create(Administrator admin)
    {
      // Copies username, full name, clear-text password, email and both languages into the
      // builder. External id, enabled flag and last login are not passed.
      var newUser = NewUser
              .create(admin.username())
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
     * Loads the users from the system database, sorted by user name.
     */
    public List<Administrator> all()
    {
      // Sorts case-insensitively on username, so "bob", "Alice" comes out as "Alice", "bob". The
      // list returned by toList() is unmodifiable.
      return system.users().paged().stream()
              .map(this::toAdmin)
              .sorted(Comparator.comparing(Administrator::username, String.CASE_INSENSITIVE_ORDER))
              .toList();
    }
    
    private Administrator toAdmin(IUser user)
    {
      // When last() gives null, lastLogin is left null instead of failing on timestamp().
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

    public void update(Administrator admin)
    {
      // Looks the user up by username and overwrites password, email, full name and both languages
      // with the administrator's values, null values included.
      var user = system.users().find(admin.username());
      ((User)user).setClearTextPassword(admin.password());
      user.setEMailAddress(admin.email());
      user.setFullName(admin.fullName());
      user.setLanguage(admin.language());
      user.setFormattingLanguage(admin.formattingLanguage());
    }
  }

  /**
   * Create, update and delete administrators in the configuration.
   */
  public static class Config
  {
    /**
     * Each administrator lives under this root, then its username, with Password, Email, FullName
     * and a Language node holding Content and Formatting.
     */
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
      // A blank username would put the keys directly under the Administrators root, so such an
      // administrator is skipped without error.
      if (StringUtils.isBlank(admin.username()))
      {
        return;
      }
      var adminKey = PREFIX.append(admin.username());
      
      // A null or empty password leaves any stored password untouched. The other fields are
      // removed when empty.
      if (admin.password() != null && !admin.password().isEmpty())
      {
        config.set(adminKey.append(PASSWORD), admin.password());
      }
      setOrRemove(adminKey.append(EMAIL), admin.email());
      setOrRemove(adminKey.append(FULL_NAME), admin.fullName());
      
      var languageKey = adminKey.append(LANGUAGE);
      // Locales are stored with Locale.toString, e.g. language de with country CH becomes "de_CH".
      // A null locale becomes null and removes the key.
      setOrRemove(languageKey.append(CONTENT), toString(admin.language()));
      setOrRemove(languageKey.append(FORMATTING), toString(admin.formattingLanguage()));
    }

    private String toString(Locale language)
    {
      return language == null ? null : language.toString();
    }
    
    private void setOrRemove(ConfigKey key, String value)
    {
      // StringUtils.isEmpty treats both null and "" as empty, so either one deletes the key. A
      // blank value such as " " is still written.
      if (StringUtils.isEmpty(value))
      {
        config.remove(key);
      }
      else
      {
        config.set(key, value);
      }
    }
    
    public void delete(Administrator admin)
    {
      delete(admin.username());
    }
    
    public void delete(String username)
    {
      config.remove(PREFIX.append(username));
    }

    public List<Administrator> all()
    {
      // Names come from config.getNames for the Administrators section with the Password key, and
      // each name is turned into an Administrator by load(name).
      return config.getNames(ADMINS, PASSWORD)
              .stream()
              .map(this::load)
              .collect(Collectors.toList());
    }

    /**
     * Package-visible so AdministratorSynchronizer can read one administrator's settings by name.
     */
    Administrator load(String name)
    {
      return load(name, PREFIX.append(name));
    }
    
    private Administrator load(String name, ConfigKey prefix)
    {
      // Every field is read with getOrDefault. LocaleUtils.toLocale returns null for null and
      // parses "en_GB" into language en and country GB. It throws IllegalArgumentException on a
      // malformed value.
      var password = config.getOrDefault(prefix.append(PASSWORD));
      var email = config.getOrDefault(prefix.append(EMAIL));
      var fullName = config.getOrDefault(prefix.append(FULL_NAME));
      var languageKey = prefix.append(LANGUAGE);
      var language = config.getOrDefault(languageKey.append(CONTENT));
      var formattingLanguage = config.getOrDefault(languageKey.append(FORMATTING));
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
     * Trigger and run given runnable when admins are changed.
     * 
     * @param runnable to run on admin change
     */
    public void bind(Runnable runnable)
    {
      // The callback ignores the changed value and only runs the runnable, so callers must re-read
      // the administrators themselves.
      config.bind(ADMINS).toMap(value -> runnable.run());
    }
  }

}
