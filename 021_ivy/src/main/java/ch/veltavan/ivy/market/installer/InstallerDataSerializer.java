/*
 * Converts objects to JSON strings and back through one shared Jackson ObjectMapper, and rethrows
 * checked processing errors as RuntimeException.
 */
package ch.veltavan.ivy.market.installer;

import ch.veltavan.api.API;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class InstallerDataSerializer
{

  private static final ObjectMapper MAPPER = new ObjectMapper();
  static
  {
    // Unknown JSON properties are ignored rather than failing, so toObject accepts JSON with extra
    // fields.
    MAPPER.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
  }

  public static String toJson(Object data)
  {
    API.checkParameterNotNull(data, "data");
    try
    {
      // Writes by the runtime class, so fields of a subclass are written even when the caller's
      // static type is a supertype.
      return MAPPER.writer().forType(data.getClass()).writeValueAsString(data);
    }
    catch (JsonProcessingException ex)
    {
      throw new RuntimeException("Failed to serialize "+data, ex);
    }
  }

  public static <T> T toObject(Class<T> clazz, String json)
  {
    API.checkParameterNotNull(json, "json");
    try
    {
      return MAPPER.readValue(json, clazz);
    }
    catch (JsonProcessingException ex)
    {
      throw new RuntimeException(ex);
    }
  }

}
