package ch.veltavan.ivy.json.history;

import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Container for a {@link JsonConverter}s.
 */
public interface JsonConversion {

  /**
   * Detect the version information from the JSON data.
   * @param json the JSON data to inspect
   * @return versioned view on the JSON data
   */
  JsonVersioned versioned(JsonNode json);

  /**
   * How to refer in the log this JSON resource
   *
   * @param json to get the name of
   * @return name or resource description
   */
  String logName(JsonNode json);

  /**
   * The latest version of the JSON data structure we can convert to.
   *
   * @return latest or maximum version
   */
  JsonVersion latest();

  /**
   * Migration converters required to migrate from one version to another.
   *
   * @param from the JSON version to start from
   * @param to the JSON version to update to
   * @return the required migration steps
   */
  List<JsonConverter> converters(JsonVersion from, JsonVersion to);
}
