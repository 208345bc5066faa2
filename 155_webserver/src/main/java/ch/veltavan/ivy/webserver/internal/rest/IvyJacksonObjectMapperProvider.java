/*
 * Gives JAX-RS one Jackson ObjectMapper that writes dates as ISO 8601 text in UTC; the static
 * block sets the shared formatter's zone before any instance exists.
 */
package ch.veltavan.ivy.webserver.internal.rest;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

/**
 * A Jackson {@link ObjectMapper} provider.
 */
@Provider
public class IvyJacksonObjectMapperProvider implements ContextResolver<ObjectMapper>
{
  /**
   * With the zone fixed to UTC, the XX pattern always prints the offset as Z.
   */
  private static final SimpleDateFormat ISO_8601_UTC_DATE_TIME_FORMAT = new SimpleDateFormat(
      "yyyy-MM-dd'T'HH:mm:ssXX");

  private ObjectMapper objectMapper;

  static
  {
    ISO_8601_UTC_DATE_TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  public IvyJacksonObjectMapperProvider()
  {
    this.objectMapper = new ObjectMapper();
    // Set output timezone (UTC)
    this.objectMapper.setDateFormat(ISO_8601_UTC_DATE_TIME_FORMAT);
  }

  /**
   * @see ContextResolver#getContext(Class)
   */
  @Override
  public ObjectMapper getContext(Class<?> type)
  {
    // The type is ignored, so every class shares the one mapper built in the constructor.
    return this.objectMapper;
  }

}
