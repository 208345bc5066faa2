/*
 * Converts installer payloads to and from JSON with one shared Jackson ObjectMapper, wrapping
 * Jackson processing errors in unchecked RuntimeExceptions.
 */
package ch.veltavan.ivy.market.installer;

import ch.veltavan.api.API;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class InstallerDataSerializer {
  private static final ObjectMapper MAPPER = new ObjectMapper();

  static {
    // Lets payloads deserialize even when the JSON has fields the target class lacks; those fields
    // are ignored.
    MAPPER.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
  }

  public static String toJson(Object data) {
    API.checkParameterNotNull(data, "data");
    try {
      // Writing for the runtime class includes a subclass's properties, not only those of a
      // declared type.
      return MAPPER.writer().forType(data.getClass()).writeValueAsString(data);
    } catch (JsonProcessingException ex) {
      throw new RuntimeException("Failed to serialize "+data, ex);
    }
  }

  public static <T> T toObject(Class<T> clazz, String json) {
    API.checkParameterNotNull(json, "json");
    try {
      return MAPPER.readValue(json, clazz);
    } catch (JsonProcessingException ex) {
      throw new RuntimeException(ex);
    }
  }
}
