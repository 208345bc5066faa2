/*
 * Declares the shape of the security-system configuration as public fields on nested static
 * classes. SecuritySystemSchemaContributor hands the class to the schema machinery, which reads
 * the Jackson annotations for descriptions, defaults and key order, and the schema annotations for
 * examples, extra keys, conditions and remote references. A Condition ties a constant value of a
 * Name field to the schema used for the sibling Config property. Fields typed Object with a
 * RemoteRef carry no local structure, because their schema comes from the referenced document
 * under the ${config.version} path.
 */
package ch.veltavan.ivy.security.schema;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.github.axonivy.json.schema.annotations.AdditionalProperties;
import io.github.axonivy.json.schema.annotations.Condition;
import io.github.axonivy.json.schema.annotations.Examples;
import io.github.axonivy.json.schema.annotations.RemoteRef;

import java.util.List;

/**
 * The security system configuration is used to set up identity providers.
 * It configures optional security features like single sign-on, user synchronization and notifications.
 */
@JsonPropertyOrder({
  "UrlPath",
  "IdentityProvider",
  "EMailNotification",
  "Notification"
})
public class SecuritySystemSchema {

  // Has no description or default of its own; the nested class supplies its structure, including
  // the Name-driven choice of the Config schema.
  public IdentityProviderSchema IdentityProvider;

  // Typed Object so Jackson accepts any structure here, and the RemoteRef replaces it with the
  // sso.json schema; the text block is copied into the description as written, including the
  // restart marker.
  @JsonPropertyDescription(value = """
  Single Sign-on allows to auto login users.
  A reverse proxy has to be installed in front of the Axon Ivy Engine.
  It is responsible for authenticating the user.
  The name of the user must then be transmitted as a HTTP header.
  !! Assert exclusive access to the Axon Ivy Engine otherwise attackers can easily login as another user.
  @engine.guide.url@/integration/single-sign-on
  [restart required]""")
  @RemoteRef("/ivy/${config.version}/sso.json")
  public Object SSO;

  // The default is given as the text "null", which matches the description: when no value is set,
  // the security system name is used as the prefix.
  @JsonPropertyDescription(value = """
  The security system slug name which will be used in URL as prefix for all resources which are part of the security system.
  If not set, then the security system name will be choosen.
  Only for the default security context this is empty, by default.""")
  @JsonProperty(defaultValue = "null")
  public String UrlPath;

  // Jackson takes the key from the field name, so the YAML key is UserSynch as spelled here, not
  // the name of its type.
  public UserSyncSchema UserSynch;
  // The Name inside DocumentStorageSchema selects which blob-storage schema applies to its Config.
  public DocumentStorageSchema DocumentStorage;

  @JsonPropertyDescription(value = "The notification channel settings including their default subscription settings which apply to all users.")
  public NotificationSchema Notification;

  @JsonPropertyDescription(value = """
  The default language settings, which applies to all users, who have not explicitly set this in their profile settings.""")
  public LanguageSchema Language;

  // Works like SSO: the Object type defers the whole structure to the referenced
  // translation-service schema.
  @JsonPropertyDescription("Configurations for translation services.")
  @RemoteRef("/ivy/${config.version}/translation-service.json")
  public Object TranslationService;

  // Extra keys are allowed beside Name, which is where the provider-specific Config property sits.
  @AdditionalProperties
  public static class IdentityProviderSchema {

    /**
     * With the default ivy, none of the four conditions matches, so no Config schema is attached;
     * each other listed constant selects its own security-idp schema for Config.
     */
    @JsonProperty(defaultValue = "ivy")
    @JsonPropertyDescription(value = """
    The Security System manages the user and roles in the system database.
    For the Ivy Security System, no additional configuration is needed.
    For any other Security System, further configuration is need to integrate such a system.""")
    @Examples(value = {"ivy", "keycloak", "microsoft-active-directory", "novell-edirectory", "microsoft-entra-id"})
    @Condition.List({
      // Each ifConst must equal one of the Examples strings exactly, otherwise that value gets no
      // Config schema.
      @Condition(ifConst = "keycloak",
        thenProperty = "Config",
        thenRef = "/ivy/${config.version}/security-idp-keycloak.json"),
      @Condition(ifConst = "microsoft-entra-id",
        thenProperty = "Config",
        thenRef = "/ivy/${config.version}/security-idp-microsoft-entra-id.json"),
      @Condition(ifConst = "microsoft-active-directory",
        thenProperty = "Config",
        thenRef = "/ivy/${config.version}/security-idp-msad.json"),
      @Condition(ifConst = "novell-edirectory",
             thenProperty = "Config",
             thenRef = "/ivy/${config.version}/security-idp-novell-edir.json")
    })
    public String Name;
  }

  // Groups the two synchronization triggers: at login, and a scheduled job that OnSchedule
  // configures.
  public static class UserSyncSchema {

    /**
     * The wrapper Boolean lets an absent key stay null rather than false; the schema reports true
     * as the default.
     */
    @JsonPropertyDescription(value = """
          Shall we synchronize a user with the Identity Provider at login?
          If the user does not exist yet, he will be synchronized anyway.
          In case of slow Identity Provider connections, it can make sense to set this to false.""")
    @JsonProperty(defaultValue = "true")
    public Boolean OnLogin;
    public ScheduleSchema OnSchedule;

    public static class ScheduleSchema {

      @JsonPropertyDescription(value = """
            Shall we run the daily Identity Provider user synchronization job?
            When the synchronization runs is defined by 'Cron'.""")
      @JsonProperty(defaultValue = "true")
      public Boolean Enabled;

      /**
       * The default "0 0 * * *" reads, in the five-field order described, as minute 0 and hour 0
       * on every day, month and weekday, so the job runs daily at midnight.
       */
      @JsonPropertyDescription(value = """
            Unix Cron expression for the user synchronization.
            Format is: minutes, hours, day of month, month, day of the week. e.g. "32 13 * * *" is everyday at 13:32""")
      @JsonProperty(defaultValue = "0 0 * * *")
      public String Cron;

      /**
       * This flag only limits the scheduled job to existing users when false; it does not turn off
       * synchronization of users who already exist.
       */
      @JsonPropertyDescription(value = """
            Shall we import NEW users with the Identity Provider on schedule?
            This setting does not affect synchronization of existing users.
            If ImportUsers is set to:
            true:  NEW users are imported on schedule.
                   If a user has not yet been imported by the user synchronization job, she is also imported the first time she logs in.
            false: NEW users are not imported on schedule.
                   Instead, a NEW user is only imported the first time she logs in.""")
      @JsonProperty(defaultValue = "true")
      public Boolean ImportUsers;
    }
  }

  // The two locales are independent, so the defaults give content in en but number and date
  // formatting by en_GB.
  public static class LanguageSchema {

    @JsonPropertyDescription(value = """
    Content is displayed in this language if the content exists in this language. \
    A locale (language[_COUNTRY])""")
    @Examples(value = {"en", "en_GB", "en_US", "de", "de_CH", "de_AT", "de_DE", "fr", "vi"})
    @JsonProperty(defaultValue = "en")
    public String Content;

    @JsonPropertyDescription(value = """
    Data like numbers, dates, times and much more are formatted according to this language. \
    A locale (language[_COUNTRY])""")
    @Examples(value = {"en", "en_GB", "en_US", "de", "de_CH", "de_AT", "de_DE", "fr", "vi"})
    @JsonProperty(defaultValue = "en_GB")
    public String Formatting;
  }

  // Only Cleanup is ordered, so it comes first and the remaining keys follow.
  @JsonPropertyOrder({"Cleanup"})
  public static class NotificationSchema {

    @JsonPropertyDescription(value = """
      Settings for cleaning up notifications.""")
    public Cleanup Cleanup;

    // Jackson matches enum constants by name, so the YAML value must be one of always, never or
    // noActiveSubstitute, spelled and cased exactly as declared.
    @JsonPropertyDescription(value = """
      Parameters to disable notifications if a user is absent.
      Is no property set, it will act like NotifyAbsentUser:always.
      If NotifyAbsentUser is set to:
      always: Send a notification regardless of the user\u2019s absence.
      never: Does not send a notification if the user is absent.
      noActiveSubstitute: Send a notification only the absent user does not have an active substitute.""")
    @JsonProperty(defaultValue = "always")
    public NotifyAbsentUser NotifyAbsentUser;

    @JsonPropertyDescription(value = """
      Settings for an individual Channel.""")
    @Examples(value = {"web", "mail", "microsoft-teams"})
    public ChannelsSchema Channels;

    enum NotifyAbsentUser {
      always, never, noActiveSubstitute
    }

    public static class Cleanup {

      /**
       * A primitive int reads as 0 when the key is absent during deserialization; 90 is only the
       * default the schema reports.
       */
      @JsonPropertyDescription(
          value = "Notifications older than this will be deleted on a daily basis.")
      @JsonProperty(defaultValue = "90")
      public int DaysUntilDeletion;
    }

    // Fixes the types of three known channel keys and, through AdditionalProperties(true), still
    // accepts further channel keys.
    @AdditionalProperties(true)
    public static class ChannelsSchema {
      public WebChannel web;
      public Channel mail;

      /**
       * The hyphenated key cannot be a Java identifier, so the property name maps it onto the
       * field teams.
       */
      @JsonProperty("microsoft-teams")
      public Channel teams;
    }

    // Shared by the mail and teams keys; unlike WebChannel it defaults to disabled and has a Name
    // condition.
    @AdditionalProperties
    @JsonPropertyOrder({"Name"})
    public static class Channel {
      // The condition attaches the teams channel schema to Config only when Name equals its
      // constant; a mail channel gets no Config schema.
      @JsonPropertyDescription("Name of the channel.")
      @Examples(value = {"web", "mail", "microsoft-teams"})
      @Condition(ifConst = "microsoft-teams",
        thenProperty = "Config",
        thenRef = "/ivy/${config.version}/notification-channel-microsoft-teams.json")

      public String Name;

      // Defaults to false here but to true in WebChannel, so with no settings only the web channel
      // is on.
      @JsonPropertyDescription("Whether the channel is enabled or not.")
      @JsonProperty(defaultValue = "false")
      public boolean Enabled;

      @JsonPropertyDescription("The default subscription settings.")
      public Events Events;

      // With AllKinds enabled, every event is subscribed; Kinds lists named events such as
      // new-task.
      public static class Events {
        @JsonPropertyDescription("Whether all events are enabled or not.")
        @JsonProperty(defaultValue = "enabled")
        public AllKinds AllKinds;

        @JsonPropertyDescription("Array of subscribed events.")
        @Examples(value = {"new-task"})
        public List<String> Kinds;

        enum AllKinds {
          enabled, disabled
        }
      }
    }

    // Mirrors Channel but has no condition on Name and declares its own Events and AllKinds types.
    @AdditionalProperties
    @JsonPropertyOrder({"Name"})
    public static class WebChannel {
      @JsonPropertyDescription("Name of the channel.")
      @Examples(value = {"web", "mail", "microsoft-teams"})
      public String Name;

      @JsonPropertyDescription("Whether the channel is enabled or not.")
      @JsonProperty(defaultValue = "true")
      public boolean Enabled;

      @JsonPropertyDescription("The default subscription settings.")
      public Events Events;

      public static class Events {
        @JsonPropertyDescription("Whether all events are enabled or not.")
        @JsonProperty(defaultValue = "enabled")
        public AllKinds AllKinds;

        @JsonPropertyDescription("Array of subscribed events.")
        @Examples(value = {"new-task"})
        public List<String> Kinds;

        enum AllKinds {
          enabled, disabled
        }
      }
    }
  }

  @AdditionalProperties
  public static class DocumentStorageSchema {
    /**
     * Because Name is the StorageProvider enum, only its two constants are valid, and each one
     * selects its own blob-storage Config schema; local is the default.
     */
    @JsonProperty(defaultValue = "local")
    @JsonPropertyDescription("""
        The document storage defines where the workflow documents should be stored.""")
    @Examples(value = {"local", "s3"})
    @Condition.List({
      @Condition(ifConst = "local",
            thenProperty = "Config",
            thenRef = "/ivy/${config.version}/blob-storage-local.json"),
      @Condition(ifConst = "s3", 
            thenProperty = "Config",
            thenRef = "/ivy/${config.version}/blob-storage-s3.json")
    })
    public StorageProvider Name;
    
    /**
     * The constant names must equal the ifConst strings above, or the matching Config schema is
     * never applied.
     */
    public static enum StorageProvider {local, s3}
  }
}
