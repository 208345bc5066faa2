/*
 * Converts between process JSON schema reference URIs and a JsonVersion. It reads the version from
 * the digits-and-dots path segment after the base URI, and writes it back in the same layout with
 * the process resource name.
 */
package ch.veltavan.ivy.process.io;

import ch.veltavan.ivy.json.history.JsonVersion;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JsonSchemaRef {

  interface RefUri {
    String BASE = "https://json-schema.axonivy.com/process/";
    String RESOURCE = "process.json";

    Pattern PATTERN = Pattern.compile(BASE  + "([0-9\\.]+)/[a-z]+\\.json");
  }

  public static JsonVersion parse(String ref) {
    Matcher matcher = RefUri.PATTERN.matcher(ref);
    // Using find() rather than matches() lets extra text surround the URI. A reference with no
    // matching segment yields null.
    if (matcher.find()) {
      var versionRaw = matcher.group(1);
      return new JsonVersion(versionRaw);
    }
    return null;
  }

  public static String toRef(JsonVersion version) {
    if (version == null) {
      return null;
    }
    return RefUri.BASE + version.toString() + "/" + RefUri.RESOURCE;
  }

}
