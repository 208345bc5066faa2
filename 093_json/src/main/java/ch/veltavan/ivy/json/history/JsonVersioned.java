package ch.veltavan.ivy.json.history;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * A {@link JsonNode} which must be versioned
 */
public interface JsonVersioned
{
  /**
   * Read the version of the json
   * @return the json version
   */
  JsonVersion read();

  /**
   * Writes the version to the underlying {@link #root()}
   * @param version
   */
  void write(JsonVersion version);

  /**
   * The node that converters modify and that the version is written into.
   */
  JsonNode root();
}
