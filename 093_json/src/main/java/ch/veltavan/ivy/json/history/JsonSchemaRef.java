package ch.veltavan.ivy.json.history;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses and builds {@code $schema} links which
 * define the versioned JSON-Schema to apply to a file.
 */
public class JsonSchemaRef
{
  /**
   * The first version of the schema layout that names the main resource of a sub schema.
   */
  public static final JsonVersion FIRST_VERSION = new JsonVersion("14.0.0", "dev");

  private final Resource resource;

  public JsonSchemaRef(Resource resource)
  {
    this.resource = resource;
  }

  public interface RefUri
  {
    String BASE = "https://json-schema.product.example";
    /**
     * Group 1 captures the version segment between the main and sub schema names.
     */
    Pattern PATTERN = Pattern.compile(BASE + "/[a-z\\-]+/([0-9\\.]+)/[a-z\\-]+\\.json");
  }

  public static Optional<JsonVersion> parse(String ref)
  {
    Matcher matcher = RefUri.PATTERN.matcher(ref);
    if (matcher.find())
    {
      String versionRaw = matcher.group(1);
      return Optional.of(new JsonVersion(versionRaw));
    }
    return Optional.empty();
  }

  public String toRef(JsonVersion version)
  {
    return toRef(version, resource);
  }

  public static String toRef(JsonVersion version, Resource resource)
  {
    if (version == null || resource == null)
    {
      return null;
    }
    String main = resource.cutExtension();
    // Without a sub schema the main name is repeated as the file name.
    String sub = resource.subSchemaResource().cutExtension();
    return RefUri.BASE + "/" + main + "/" + version + "/" + sub + ".json";
  }

}
