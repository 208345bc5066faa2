/*
 * Loads the reference YAML next to this class once, during class initialization, and keeps only
 * each entry's default value as a key-to-text map. An IOException is rethrown unchecked, so a
 * failed load shows up the first time the class is used.
 */
package ch.veltavan.ivy.security.synch.config;

import ch.veltavan.ivy.configuration.yaml.YamlMetadataParser;
import ch.veltavan.ivy.security.identity.core.config.IdpDefaults;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class UserSynchDefaults
{
  public static Map<String, String> CONFIGS = load();

  private static Map<String, String> load()
  {
    try (var stream = openResource())
    {
      return IdpDefaults.onlyDefaultValue(new YamlMetadataParser().parse(stream));
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  /**
   * The name resolves relative to this class's package. The result is null when the resource is
   * missing.
   */
  public static InputStream openResource()
  {
    return UserSynchDefaults.class.getResourceAsStream("user-synch-reference.yaml");
  }
}
