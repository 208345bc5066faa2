package ch.veltavan.ivy.persistence.db.convert85;

import java.io.IOException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Reads the JSON values that the portal stored as custom application properties, and names the
 * property prefixes and variables that the conversion of these properties uses.
 */
@SuppressWarnings("nls")
public final class CustomPropertyConversionUtil
{
  /**
   * The stored entities hold more fields than the conversion reads; those are skipped.
   */
  private static final ObjectMapper MAPPER = new ObjectMapper()
          .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

  private CustomPropertyConversionUtil()
  {
  }

  /**
   * @param json the stored property value
   * @param entityClass the class to read the value into
   * @return the entity read from the value
   * @throws IOException if the value is no JSON object of the entity
   */
  public static <T> T jsonValueToEntity(String json, Class<T> entityClass) throws IOException
  {
    return MAPPER.readValue(json, entityClass);
  }

  /**
   * Name prefixes of the application properties that the portal wrote.
   */
  public enum PortalConfig
  {
    PREFIX("Portal."),
    SETTING("Portal.GlobalSetting"),
    APPLICATION("Portal.Application"),
    EXTERNAL_LINK("Portal.ExternalLink"),
    USER_PROCESS("Portal.UserProcess");

    public final String key;

    PortalConfig(String key)
    {
      this.key = key;
    }
  }

  /**
   * Variables that the converted portal properties are written to: user property names, and names
   * of the JSON files in the application's directory.
   */
  public enum GlobalVariable
  {
    FAVORITE_PROCESSES("Portal.Processes.FavoriteProcesses"),
    EXTERNAL_LINK("Portal.ExternalLinks"),
    EXTERNAL_LINK_FILE("Portal.ExternalLinks"),
    THIRD_PARTY_FILE("Portal.ThirdPartyApplications");

    public final String key;

    GlobalVariable(String key)
    {
      this.key = key;
    }
  }

  /**
   * A global setting of the portal: the name of a {@link GlobalVariable} and its value.
   */
  public static class GlobalSetting
  {
    public String key;
    public String value;
  }

  /**
   * A link that a user added; public links belong to the application, the others to their creator.
   */
  public static class ExternalLink
  {
    public Long creatorId;
    public String creator;
    public boolean isPublic;
  }

  /**
   * A process that a user marked as favorite.
   */
  public static class UserProcess
  {
    public Long userId;
    public String userName;
  }
}
