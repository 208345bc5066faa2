/*
 * Describes the security system section of the YAML configuration as annotated Java types from
 * which a JSON schema is produced. Public field names are the YAML keys, nested static classes are
 * nested objects, and enum constants are the allowed values. Jackson annotations supply order,
 * defaults and descriptions, while @Condition entries tie a constant value of a Name field to a
 * remote schema that the sibling Config property must match. Remote references carry config
 * version and patch placeholders in their paths.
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
 * Listed properties come first in the schema, in this order; the remaining fields follow.
 */
@JsonPropertyOrder(value = {"UrlPath", "IdentityProvider", "EMailNotification", "Notification"})
public class SecuritySystemSchema {

  // Its Name picks which provider-specific Config schema applies, see IdentityProviderSchema.
  public IdentityProviderSchema IdentityProvider;

  // Typed as Object because its whole structure comes from the referenced remote schema, as with
  // TranslationService below.
  @RemoteRef("/${config.version}/ivy/sso${config.version.patch}.json")
  @JsonPropertyDescription(value = """
      Single Sign-on allows to auto login users.
      A reverse proxy has to be installed in front of the Axon Ivy Engine.
      It is responsible for authenticating the user.
      The name of the user must then be transmitted as a HTTP header.
      !! Assert exclusive access to the Axon Ivy Engine otherwise attackers can easily login as another user.
      @engine.guide.url@/integration/single-sign-on
      [restart required]""")
  public Object SSO;

  // The default is the text "null", meaning no slug is configured and the system name is used.
  @JsonProperty(defaultValue = "null")
  @JsonPropertyDescription(value = """
        The security system slug name which will be used in URL as prefix for all resources which are part of the security system.
        If not set, then the security system name will be choosen.
        Only for the default security context this is empty, by default.""")
  public String UrlPath;

  // The YAML key is UserSynch as spelled here, even though the class is UserSyncSchema.
  public UserSyncSchema UserSynch;
  public DocumentStorageSchema DocumentStorage;

  @JsonPropertyDescription("The notification channel settings including their default subscription settings which apply to all users.")
  public NotificationSchema Notification;

  @JsonPropertyDescription("The default language settings, which applies to all users, who have not explicitly set this in their profile settings.")
  public LanguageSchema Language;

  @RemoteRef("/${config.version}/ivy/translation-service${config.version.patch}.json")
  @JsonPropertyDescription("Configurations for translation services.")
  public Object TranslationService;

  @JsonPropertyOrder(value = {"Cleanup"}) public static class NotificationSchema {
    @JsonPropertyDescription("Settings for cleaning up notifications.")
    public Cleanup Cleanup;

    // Unset behaves like always, matching the declared default.
    @JsonProperty(defaultValue = "always")
    @JsonPropertyDescription(value = """
        Parameters to disable notifications if a user is absent.
        Is no property set, it will act like NotifyAbsentUser:always.
        If NotifyAbsentUser is set to:
        always: Send a notification regardless of the user’s absence.
        never: Does not send a notification if the user is absent.
        noActiveSubstitute: Send a notification only the absent user does not have an active substitute.""")
    public NotifyAbsentUser NotifyAbsentUser;

    @JsonProperty(defaultValue = "always")
    @JsonPropertyDescription(value = """
        Parameters to control notifications to permanent substitutes.
        If NotifyPermanentSubstitute is set to:
        always: Send a notification to the permanent substitute regardless of the main user's absence.
        onlyIfAbsent: Send a notification to the permanent substitute only if the main user is absent.""")
    public NotifyPermanentSubstitute NotifyPermanentSubstitute;

    // Constant names are the literal values allowed in YAML, which is why they are lowercase or
    // camel case.
    enum NotifyAbsentUser {
      always, never, noActiveSubstitute
    }

    enum NotifyPermanentSubstitute {
      always, onlyIfAbsent
    }

    @JsonPropertyDescription("Settings for an individual Channel.")
    @Examples({"web", "mail", "microsoft-teams"})
    public ChannelsSchema Channels;

    public static class Cleanup {

      /**
       * Primitive int with a default of 90 days; cleanup runs daily and deletes older
       * notifications.
       */
      @JsonProperty(defaultValue = "90")
      @JsonPropertyDescription("Notifications older than this will be deleted on a daily basis.")
      public int DaysUntilDeletion;
    }


    // Extra keys beyond those declared are permitted. When Name equals microsoft-teams, the Config
    // property is validated against the Teams channel schema; other names get no Config schema.
    @JsonPropertyOrder({ "Name" })
    @AdditionalProperties
    public static class Channel {
      @JsonPropertyDescription("Name of the channel.")
      @Examples({ "web", "mail", "microsoft-teams" })
      @Condition(ifConst = "microsoft-teams",
          thenProperty = "Config",
          thenRef = "/${config.version}/ivy/notification-channel-microsoft-teams${config.version.patch}.json")
      public String Name;

      // Generic channels default to disabled, unlike WebChannel, which defaults to true.
      @JsonProperty(defaultValue = "false")
      @JsonPropertyDescription("Whether the channel is enabled or not.")
      public boolean Enabled;

      @JsonPropertyDescription("The default subscription settings.")
      public Events Events;

      public static class Events {

        /**
         * AllKinds switches every event on or off; Kinds lists individual event names such as
         * new-task.
         */
        @JsonProperty(defaultValue = "enabled")
        @JsonPropertyDescription("Whether all events are enabled or not.")
        public AllKinds AllKinds;

        enum AllKinds {
          enabled, disabled
        }

        @Examples({ "new-task" })
        @JsonPropertyDescription("Array of subscribed events.")
        public List<String> Kinds;
      }
    }

    // Same shape as Channel but without the Teams Condition and with Enabled defaulting to true.
    @JsonPropertyOrder({ "Name" })
    @AdditionalProperties
    public static class WebChannel {
      @JsonPropertyDescription("Name of the channel.")
      @Examples({ "web", "mail", "microsoft-teams" })
      public String Name;

      @JsonProperty(defaultValue = "true")
      @JsonPropertyDescription("Whether the channel is enabled or not.")
      public boolean Enabled;

      @JsonPropertyDescription("The default subscription settings.")
      public Events Events;

      public static class Events {

        @JsonProperty(defaultValue = "enabled")
        @JsonPropertyDescription("Whether all events are enabled or not.")
        public AllKinds AllKinds;

        enum AllKinds {
          enabled, disabled
        }

        @Examples({ "new-task" })
        @JsonPropertyDescription("Array of subscribed events.")
        public List<String> Kinds;
      }
    }

    // The three known channels are fixed keys, and additional properties stay open for other
    // channel names. The mail and microsoft-teams entries share the Channel type.
    @AdditionalProperties(true)
    public static class ChannelsSchema {
      public WebChannel web;
      public Channel mail;
      /**
       * microsoft-teams is not a valid Java identifier, so the field teams is mapped to that key.
       */
      @JsonProperty(value = "microsoft-teams")
      public Channel teams;
    }
  }

  public static class UserSyncSchema {
    @JsonProperty(defaultValue = "true")
    @JsonPropertyDescription("""
        Shall we synchronize a user with the Identity Provider at login?
        If the user does not exist yet, he will be synchronized anyway.
        In case of slow Identity Provider connections, it can make sense to set this to false.""")
    public Boolean OnLogin;

    public ScheduleSchema OnSchedule;

    public static class ScheduleSchema {

      @JsonProperty(defaultValue = "true")
      @JsonPropertyDescription(value = """
          Shall we run the daily Identity Provider user synchronization job?
          When the synchronization runs is defined by 'Cron'.""")
      public Boolean Enabled;

      /**
       * Five-field cron; the default 0 0 * * * means minute 0 of hour 0, every day at midnight.
       */
      @JsonProperty(defaultValue = "0 0 * * *")
      @JsonPropertyDescription(value = """
          Unix Cron expression for the user synchronization.
          Format is: minutes, hours, day of month, month, day of the week. e.g. "32 13 * * *" is everyday at 13:32""")
      public String Cron;

      /**
       * With false, a new user appears only after the first login, while existing users are still
       * synchronized.
       */
      @JsonProperty(defaultValue = "true")
      @JsonPropertyDescription(value = """
          Shall we import NEW users with the Identity Provider on schedule?
          This setting does not affect synchronization of existing users.
          If ImportUsers is set to:
          true:  NEW users are imported on schedule.
                 If a user has not yet been imported by the user synchronization job, she is also imported the first time she logs in.
          false: NEW users are not imported on schedule.
                 Instead, a NEW user is only imported the first time she logs in.""")
      public Boolean ImportUsers;
    }
  }

  /**
    * Document storage settings (blob storage), which defines if the default (local) or another (e.g. S3) document storage system should be use to host the workflow documents.
    **/
  @AdditionalProperties
  public static class DocumentStorageSchema {
    /**
     * Typed as the StorageProvider enum, so only local and s3 are valid, and each of the two has
     * its own Config schema.
     */
    @JsonProperty(defaultValue = "local")
    @JsonPropertyDescription("The document storage defines where the workflow documents should be stored.")
    @Examples({ "local", "s3" })
    @Condition.List({
      @Condition(ifConst = "local",
        thenProperty = "Config",
        thenRef = "/${config.version}/ivy/blob-storage-local${config.version.patch}.json"),
      @Condition(ifConst = "s3",
        thenProperty = "Config",
        thenRef = "/${config.version}/ivy/blob-storage-s3${config.version.patch}.json")
    })
    public StorageProvider Name;

    public enum StorageProvider {
      local, s3
    }
  }

  @AdditionalProperties
  public static class IdentityProviderSchema {
    /**
     * A plain String, so names outside the examples are accepted. Four names are mapped to a
     * Config schema; ivy has no Condition, consistent with needing no further configuration.
     */
    @JsonProperty(defaultValue = "ivy")
    @JsonPropertyDescription(value = """
        The Security System manages the user and roles in the system database.
        For the Ivy Security System, no additional configuration is needed.
        For any other Security System, further configuration is need to integrate such a system.""")
    @Examples({ "ivy", "keycloak", "microsoft-active-directory", "novell-edirectory", "microsoft-entra-id" })
    @Condition.List({
      @Condition(ifConst = "keycloak",
                 thenProperty = "Config",
                 thenRef = "/${config.version}/ivy/security-idp-keycloak${config.version.patch}.json"),
      @Condition(ifConst = "microsoft-entra-id",
                 thenProperty = "Config",
                 thenRef = "/${config.version}/ivy/security-idp-microsoft-entra-id${config.version.patch}.json"),
      @Condition(ifConst = "microsoft-active-directory",
                 thenProperty = "Config",
                 thenRef = "/${config.version}/ivy/security-idp-msad${config.version.patch}.json"),
      @Condition(ifConst = "novell-edirectory",
                 thenProperty = "Config",
                 thenRef = "/${config.version}/ivy/security-idp-novell-edir${config.version.patch}.json")
    })
    public String Name;
  }

  public static class LanguageSchema {
    /**
     * Content and Formatting are separate locales, so content can be English while dates use
     * British formatting.
     */
    @JsonProperty(defaultValue = "en")
    @JsonPropertyDescription(value = """
      Content is displayed in this language if the content exists in this language. A locale (language[_COUNTRY])""")
    @Examples({"en", "en_GB", "en_US", "de", "de_CH", "de_AT", "de_DE", "fr", "vi"})
    public String Content;

    @JsonProperty(defaultValue = "en_GB")
    @JsonPropertyDescription(value = """
        Data like numbers, dates, times and much more are formatted according to this language. A locale (language[_COUNTRY])""")
    @Examples({"en", "en_GB", "en_US", "de", "de_CH", "de_AT", "de_DE", "fr", "vi"})
    public String Formatting;
  }
}
