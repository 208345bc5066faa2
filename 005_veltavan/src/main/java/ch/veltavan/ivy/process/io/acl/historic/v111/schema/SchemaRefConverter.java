package ch.veltavan.ivy.process.io.acl.historic.v111.schema;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;

import java.util.Optional;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SchemaRefConverter implements JsonConverter
{
  @Override
  public JsonVersion version()
  {
    return new JsonVersion("11.1.15");
  }

  @Override
  public void convert(JsonNode process)
  {
    // Removes the top-level "format" key. After this, parsePreSchemaFormat returns empty, so the
    // old format must be read first. Non-object input is left unchanged.
    processObj(process).ifPresent(proc -> proc.remove(LegacyKey.FORMAT));
  }

  /**
   * Reads the format information from a process
   * @param process to be analyzed
   * @return old schema format parsed as {@link JsonVersion}. 
   */
  public static Optional<JsonVersion> parsePreSchemaFormat(JsonNode process)
  {
    // Empty when the process is not an object, or "format" is missing or not a string.
    return processObj(process)
            .flatMap(p -> parseFormat(p.get(LegacyKey.FORMAT)));
  }

  private static Optional<ObjectNode> processObj(JsonNode process)
  {
    return Optional.ofNullable(process)
            .filter(ObjectNode.class::isInstance)
            .map(ObjectNode.class::cast);
  }

  private static Optional<JsonVersion> parseFormat(JsonNode format)
  {
    return Optional.ofNullable(format)
            .filter(JsonNode::isTextual)
            .map(JsonNode::asText)
            .map(JsonVersion::new);
  }

  /**
   * All relevant JSON keys in legacy schema format
   */
  public interface LegacyKey
  {
    /**
     * The format key inside the process section
     */
    String FORMAT = "format";
  }
}
