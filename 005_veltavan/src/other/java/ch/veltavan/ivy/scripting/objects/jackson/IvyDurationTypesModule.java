/*
 * A Jackson module that writes Duration as six and BusinessDuration as three integer fields joined
 * by dashes, and parses those strings back. Each serializer compares against its sentinel default
 * instance by identity and writes null for it. Both deserializers split with PARTS, so a negative
 * field keeps its minus sign. They return null for any non-string token or a wrong number of
 * parts.
 */
package ch.veltavan.ivy.scripting.objects.jackson;

import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;

import java.util.regex.Pattern;

import tools.jackson.core.JsonGenerator;
import tools.jackson.core.JsonParser;
import tools.jackson.core.JsonToken;
import tools.jackson.databind.DeserializationContext;
import tools.jackson.databind.SerializationContext;
import tools.jackson.databind.deser.std.StdScalarDeserializer;
import tools.jackson.databind.module.SimpleModule;
import tools.jackson.databind.ser.std.StdScalarSerializer;

public class IvyDurationTypesModule extends SimpleModule
{
  /**
   * SEPARATOR joins the fields on writing and also builds the PARTS split pattern, so changing it
   * changes both directions.
   */
  public static final String SEPARATOR = "-";
  /** Only a dash after a digit separates, so a minus sign stays with the following part. */
  private static final Pattern PARTS = Pattern.compile("(?<=\\d)" + SEPARATOR);
  
  public IvyDurationTypesModule()
  {
    installIn(this);
  }
  
  public static void installIn(SimpleModule module) {
    module.addSerializer(BusinessDuration.class, new IvyBusinessDurationSerializer())
    .addDeserializer(BusinessDuration.class, new IvyBusinessDurationDeserializer())
    
    .addSerializer(Duration.class, new IvyDurationSerializer())
    .addDeserializer(Duration.class, new IvyDurationDeserializer());
  }

  public static class IvyDurationSerializer extends StdScalarSerializer<Duration>
  {
    public IvyDurationSerializer()
    {
      super(Duration.class);
    }

    @Override
    public void serialize(Duration value, JsonGenerator gen,
        SerializationContext serializers)
    {
      // The comparison is by identity: only the DEFAULT_DURATION instance itself is written as
      // null, while an equal but separate zero duration is written as text.
      if (value == IvyDefaultValues.DEFAULT_DURATION)
      {
        gen.writeNull();
      }
      else
      {
        // Example: 1 year, 2 months, 0 days, 3 hours, -5 minutes and 30 seconds give
        // "1-2-0-3--5-30". PARTS splits only at the dash after "3", so "-5" stays one part and
        // reads back as -5.
        gen.writeString(value.getYears() + SEPARATOR
                      + value.getMonths() + SEPARATOR
                      + value.getDays() + SEPARATOR
                      + value.getHours() + SEPARATOR
                      + value.getMinutes() + SEPARATOR
                      + value.getSeconds());
      }
    }
  }

  public static class IvyDurationDeserializer extends StdScalarDeserializer<Duration>
  {
    public IvyDurationDeserializer()
    {
      super(Duration.class);
    }

    @Override
    public Duration deserialize(JsonParser jp, DeserializationContext ctxt)
    {
      // Any token other than a string returns null without reading it.
      if (jp.currentToken() == JsonToken.VALUE_STRING)
      {
        String value = jp.getValueAsString();
        // Any count other than six yields null, and a non-numeric part throws NumberFormatException.
        String[] parts = PARTS.split(value);
        if (parts.length == 6)
        {
          // The parts map in the order they were written: years, months, days, hours, minutes,
          // seconds.
          return new Duration(Integer.parseInt(parts[0]),
                              Integer.parseInt(parts[1]),
                              Integer.parseInt(parts[2]),
                              Integer.parseInt(parts[3]),
                              Integer.parseInt(parts[4]),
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
    public void serialize(BusinessDuration value, JsonGenerator gen,
        SerializationContext serializers)
    {
      // Only the UNINITIALIZED_BUSINESS_DURATION instance itself is written as null, by identity.
      if (value == BusinessDuration.UNINITIALIZED_BUSINESS_DURATION)
      {
        gen.writeNull();
      }
      else
      {
        // Example: 8 hours, 30 minutes and 0 seconds give "8-30-0".
        gen.writeString(value.getHours()   + SEPARATOR
                       +value.getMinutes() + SEPARATOR
                       +value.getSeconds());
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
    public BusinessDuration deserialize(JsonParser jp, DeserializationContext ctxt)
    {
      if (jp.currentToken() == JsonToken.VALUE_STRING)
      {
        String value = jp.getValueAsString();
        String[] parts = PARTS.split(value);
        // Any count other than three yields null, and a non-numeric part makes Integer.parseInt
        // throw NumberFormatException.
        if (parts.length == 3)
        {
          return new BusinessDuration(Integer.parseInt(parts[0]),
                                      Integer.parseInt(parts[1]),
                                      Integer.parseInt(parts[2]));
        }
      }
      return null;
    }
  }
}
