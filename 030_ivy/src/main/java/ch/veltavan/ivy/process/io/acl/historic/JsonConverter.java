package ch.veltavan.ivy.process.io.acl.historic;

import ch.veltavan.ivy.process.io.JsonVersion;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * converts a raw JSON
 * - must be added to the set of converters at JsonConverterFactory
 */
public interface JsonConverter
{

  /**
   * @return version that the converter will result in
   */
  JsonVersion version();

  /**
   * Amends the JSON in-place.
   */
  void convert(JsonNode process);

}
