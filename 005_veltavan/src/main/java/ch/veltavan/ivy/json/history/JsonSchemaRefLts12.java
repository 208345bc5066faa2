package ch.veltavan.ivy.json.history;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Prepare the URLs where the schema can be found for Axon Ivy up to version 12.
 */
class JsonSchemaRefLts12 {

  /**
   * In the legacy layout the full version sits between the two resource names, as in
   * ".../a/12.0.3/b.json". It carries no qualifier.
   */
  private static final Pattern PATTERN_LTS12 =
          Pattern.compile("https://json-schema.axonivy.com/"
                  + "[a-z\\-]+/([0-9\\.]+)/[a-z\\-]+\\.json");

  /**
   * Detect the version from the URL
   * @param ref to parse
   * @return Version if URL contains legacy axonivy schema host
   */
  static Optional<JsonVersion> parse(String ref) {
    Matcher matcher = PATTERN_LTS12.matcher(ref);
    if (matcher.find()) {
      var versionRaw = matcher.group(1);
      // The dotted version is kept exactly as it appears in the URL.
      return Optional.of(new JsonVersion(versionRaw));
    }
    return Optional.empty();
  }

  /**
   * Prepare a URL referencing the schema
   * @param version ivy version to point the schema at
   * @param resource resource to point at
   * @return URL
   */
  static String toRef(JsonVersion version, Resource resource) {
    var main = resource.cutExtension();
    var sub = resource.subSchemaResource().cutExtension();
    // Uses the version's toString, so any qualifier is appended after a hyphen.
    return "https://json-schema.axonivy.com/" + main + "/" + version + "/" + sub + ".json";
  }

}
