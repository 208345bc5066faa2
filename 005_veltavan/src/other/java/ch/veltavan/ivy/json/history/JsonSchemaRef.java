package ch.veltavan.ivy.json.history;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Construct the URL from the Axon Ivy version and a resource to point to
 */
public class JsonSchemaRef {

  /**
   * The first version when the new schema mechanism was introduced.
   */
  public static final JsonVersion FIRST_VERSION = new JsonVersion("14.0.0", "dev");

  private final Resource resource;

  public JsonSchemaRef(Resource resource) {
    this.resource = resource;
  }

  public interface RefUri {
    String BASE = "https://json-schema.axonivy.com";
    /**
     * For example, ".../14.0-dev/a/b-1.json" gives group 1 "14.0", group 3 "dev" and group 5 "1".
     */
    Pattern PATTERN = Pattern.compile(BASE + "/"
            + "([0-9\\.]+)(\\-([a-zA-Z]+))?" // ivy version
            + "/[a-z\\-]+/[a-z\\-]+" // resource
            + "(\\-([0-9\\.]*))?\\.json"); // optional patch revision
  }

  public static JsonSchemaRef of(String jsonResourceName) {
    return new JsonSchemaRef(new Resource(jsonResourceName));
  }

  /**
   * Detect the version from the URL
   * @param ref schema URL to parse
   * @return version found in the URL, empty if it is not a known schema URL
   */
  public Optional<JsonVersion> parse(String ref) {
    Matcher matcher = RefUri.PATTERN.matcher(ref);
    // find() rather than matches() accepts a ref embedded in longer text. Refs that do not match
    // fall back to the legacy pattern.
    if (matcher.find()) {
      var majorMinor = matcher.group(1);
      var qualifier = matcher.group(3);
      var patchRev = matcher.group(5);
      if (patchRev != null) {
        return Optional.of(new JsonVersion(majorMinor + "." + patchRev, qualifier));
      } else {
        // A missing patch revision becomes 0, so "14.0" is read as "14.0.0".
        return Optional.of(new JsonVersion(majorMinor + ".0", qualifier));
      }
    }

    return JsonSchemaRefLts12.parse(ref);
  }

  /**
   * Prepare a URL where the schema can be found
   * @param version version to point the schema at
   * @return URL
   */
  public String toRef(JsonVersion version) {
    // Returns null when the version or the resource is null.
    if (version == null || resource == null) {
      return null;
    }
    var main = resource.cutExtension();

    // Versions before 14.0.0-dev use the legacy URL layout.
    if (version.isOlderThan(FIRST_VERSION)) {
      return JsonSchemaRefLts12.toRef(version, this.resource);
    }
    var sub = this.resource.subSchemaResource().cutExtension();

    // Version 14.0.2 yields ".../14.0/main/sub-2.json". Version 14.0.0 yields
    // ".../14.0/main/sub.json" with no revision suffix.
    var resourceVersion = version.patchRevOmitZero();
    var uri =
            new StringBuilder(RefUri.BASE)
                    .append("/").append(version.majorMinor());
    if (version.qualifier() != null) {
      uri.append("-").append(version.qualifier());
    }
    uri.append("/").append(main).append("/").append(sub);
    if (resourceVersion.isPresent()) {
      uri.append("-").append(resourceVersion.get());
    }
    uri.append(".json");
    return uri.toString();
  }
}
