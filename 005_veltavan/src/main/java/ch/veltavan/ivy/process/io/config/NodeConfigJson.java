package ch.veltavan.ivy.process.io.config;

import java.util.Optional;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Read and write access to a node's configuration as JSON.
 */
public interface NodeConfigJson
{
  /**
   * A {@link JsonNode} that contains the node configuration.
   */
  Optional<JsonNode> getAsJson();

  /**
   * Applies the given configuration to the node.
   * @param json the node configuration
   */
  void setFromJson(JsonNode json);
}
