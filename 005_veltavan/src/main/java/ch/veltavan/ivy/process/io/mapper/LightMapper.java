/*
 * Wraps one shared Jackson ObjectMapper used for tree conversion and typed reading. The mapper
 * ignores is-getters, resolves types through NodeSchema's class loader, leaves out null values and
 * null contents, and ignores unknown properties when reading.
 */
package ch.veltavan.ivy.process.io.mapper;

import ch.veltavan.ivy.process.schema.element.NodeSchema;
import ch.veltavan.log.Logger;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

/**
 * light wrapper of a jackson mapper with jackson 2 defaults
 */
public class LightMapper
{
  private static final Logger LOGGER = Logger.getLogger(LightMapper.class);

  /**
   * Static, so every LightMapper instance shares this single mapper.
   */
  static final ObjectMapper MAPPER = jacksonMapper();

  private static ObjectMapper jacksonMapper()
  {
    return JsonMapper.builder()
            .visibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.NONE)
            .typeFactory(TypeFactory.defaultInstance().withClassLoader(NodeSchema.class.getClassLoader()))
            .defaultPropertyInclusion(JsonInclude.Value.construct(JsonInclude.Include.NON_NULL, JsonInclude.Include.NON_NULL))
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .build();
  }

  public <T> T readValue(JsonNode jValue, Class<T> valueType)
  {
    try
    {
      // Any exception during reading is logged and turned into a null result, so callers must
      // handle null instead of catching.
      return reader(valueType).readValue(jValue);
    }
    catch (Exception ex)
    {
      LOGGER.error("Failed to read JSON as "+valueType+" from: " + jValue);
      return null;
    } 
  }

  private ObjectReader reader(Class<?> valueType)
  {
    // Each call builds a new reader for the given type from the shared mapper.
    return MAPPER.reader().forType(valueType);
  }

  public JsonNode valueToTree(Object value)
  {
    return MAPPER.valueToTree(value);
  }
  
  public ObjectMapper mapper()
  {
    // This is the shared instance, so any change to its configuration affects every LightMapper.
    return MAPPER;
  }
}
