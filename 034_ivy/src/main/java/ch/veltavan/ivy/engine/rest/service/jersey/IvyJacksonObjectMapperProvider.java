package ch.veltavan.ivy.engine.rest.service.jersey;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

/**
 * Provides the object mapper to be used when converting java-objects to their JSON representation and vice versa.
 * This has a direct influence on the format of JSON output we provide.
 */
@Provider
public class IvyJacksonObjectMapperProvider implements ContextResolver<ObjectMapper>
{
  /**
   * Pattern XX writes the zone offset without a colon, for example +0000 once the zone is fixed to
   * UTC below.
   */
  private static final SimpleDateFormat ISO_8601_UTC_DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXX");
  
  static
  {
    // Dates are always written in UTC, whatever the server's default time zone.
    ISO_8601_UTC_DATE_TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  private final ObjectMapper objectMapper;

  public IvyJacksonObjectMapperProvider()
  {
    objectMapper = new ObjectMapper();
    // Without JavaTimeModule, Jackson cannot map java.time types.
    objectMapper.registerModule(new JavaTimeModule());
    objectMapper.setDateFormat(ISO_8601_UTC_DATE_TIME_FORMAT);
  }

  @Override
  public ObjectMapper getContext(Class<?> type)
  {
    // The same mapper is returned for every type.
    return objectMapper;
  }
}
