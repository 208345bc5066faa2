/*
 * Jackson handlers that write Duration and BusinessDuration values as dash-separated strings of
 * their fields and read them back. A Duration becomes six parts (years, months, days, hours,
 * minutes, seconds), and a BusinessDuration becomes three (hours, minutes, seconds). Both
 * deserializers split with the shared PARTS pattern, so negative fields written by the serializers
 * survive the round trip. installIn registers the four handlers on any SimpleModule, and the
 * constructor applies it to this module.
 */
package ch.veltavan.ivy.scripting.objects.jackson;

import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdScalarSerializer;

import java.io.IOException;
import java.util.regex.Pattern;

public class IvyDurationTypesModule extends SimpleModule
{
  public static final String SEPARATOR = "-";
  /** Only a dash after a digit separates, so a minus sign stays with the following part. */
  private static final Pattern PARTS = Pattern.compile("(?<=\\d)" + SEPARATOR);

  /**
   * @see ObjectMapper#canSerialize(Class)
   */
  public static class IvyDurationSerializer extends StdScalarSerializer<Duration>
  {
    public IvyDurationSerializer()
    {
      super(Duration.class);
    }

    @Override
    public void serialize(Duration value, JsonGenerator gen, SerializerProvider serializers) throws IOException, JsonProcessingException
    {
      // Only the very DEFAULT_DURATION instance is matched, by identity, and written as null. An
      // equal but separate Duration is written as text.
      if (value == IvyDefaultValues.DEFAULT_DURATION)
      {
        gen.writeNull();
      }
      else
      {
        // For 1 year, 2 months, 3 days, 4 hours, 5 minutes and 6 seconds this writes
        // "1-2-3-4-5-6". A duration of -1 hours gives "0-0-0--1-0-0".
        gen.writeString(value.getYears() + SEPARATOR + value.getMonths() + SEPARATOR + value.getDays() + SEPARATOR + value.getHours() + SEPARATOR + value.getMinutes() + SEPARATOR + value.getSeconds());
      }
    }
  }

  /**
   * @see ObjectMapper#canDeserialize(com.fasterxml.jackson.databind.JavaType)
   */
  public static class IvyDurationDeserializer extends StdScalarDeserializer<Duration>
  {
    public IvyDurationDeserializer()
    {
      super(Duration.class);
    }

    @Override
    public Duration deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException
    {
      if (jp.getCurrentToken() == JsonToken.VALUE_STRING)
      {
        String value = jp.getValueAsString();
        // "0-0-0--1-0-0" splits into 0, 0, 0, -1, 0, 0. The first dash of the pair follows a digit
        // and separates; the second follows a dash and stays as the sign.
        String[] parts = PARTS.split(value);
        // A token other than a string, or a string with a part count other than six, yields null
        // instead of an error. A part that is not an integer makes Integer.parseInt throw
        // NumberFormatException.
        if (parts.length == 6)
        {
          return new Duration(Integer.parseInt(parts[0]),
                  Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
                  Integer.parseInt(parts[3]), Integer.parseInt(parts[4]),
                  Integer.parseInt(parts[5]));
        }
      }
      return null;
    }
  }

  public static class IvyBusinessDurationSerializer extends StdScalarSerializer<BusinessDuration>
  {
    public IvyBusinessDurationSerializer()
    {
      super(BusinessDuration.class);
    }

    @Override
    public void serialize(BusinessDuration value, JsonGenerator gen, SerializerProvider serializers) throws IOException, JsonProcessingException
    {
      // Likewise, only the UNINITIALIZED_BUSINESS_DURATION instance itself is written as null. For
      // 2 hours, 30 minutes and 0 seconds the output is "2-30-0".
      if (value == BusinessDuration.UNINITIALIZED_BUSINESS_DURATION)
      {
        gen.writeNull();
      }
      else
      {
        gen.writeString(value.getHours() + SEPARATOR + value.getMinutes() + SEPARATOR + value.getSeconds());
      }
    }
  }

  public static class IvyBusinessDurationDeserializer extends StdScalarDeserializer<BusinessDuration>
  {
    public IvyBusinessDurationDeserializer()
    {
      super(BusinessDuration.class);
    }

    @Override
    public BusinessDuration deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException
    {
      if (jp.getCurrentToken() == JsonToken.VALUE_STRING)
      {
        String value = jp.getValueAsString();
        String[] parts = PARTS.split(value);
        // Exactly three parts are required; other strings and non-string tokens give null.
        if (parts.length == 3)
        {
          return new BusinessDuration(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        }
      }
      return null;
    }
  }

  public IvyDurationTypesModule()
  {
    super();
    installIn(this);
  }
  
  public static void installIn(SimpleModule module) 
  {
    module.addSerializer(BusinessDuration.class, new IvyBusinessDurationSerializer())
            .addDeserializer(BusinessDuration.class, new IvyBusinessDurationDeserializer())
            .addSerializer(Duration.class, new IvyDurationSerializer())
            .addDeserializer(Duration.class, new IvyDurationDeserializer());
  }    
}
