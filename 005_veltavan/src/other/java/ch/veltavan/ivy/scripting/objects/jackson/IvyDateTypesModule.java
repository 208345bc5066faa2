/*
 * A Jackson module that writes the scripting Date, DateTime and Time types as JSON strings and
 * reads them back. installIn registers the three serializer and deserializer pairs on any
 * SimpleModule, and the constructor registers them on itself. Values that IvyDefaultValues reports
 * as defaults are written as JSON null. Date and Time are written with toString and rebuilt with
 * their String constructors. DateTime uses the mapper's configured DateFormat in both directions,
 * so the written text and the parsed text follow the same pattern.
 */
package ch.veltavan.ivy.scripting.objects.jackson;

import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;

import java.text.DateFormat;
import java.text.ParseException;

import tools.jackson.core.JsonGenerator;
import tools.jackson.core.JsonParser;
import tools.jackson.databind.DeserializationContext;
import tools.jackson.databind.SerializationContext;
import tools.jackson.databind.deser.std.StdScalarDeserializer;
import tools.jackson.databind.module.SimpleModule;
import tools.jackson.databind.ser.std.StdScalarSerializer;

public class IvyDateTypesModule extends SimpleModule
{
  public IvyDateTypesModule()
  {
    installIn(this);
  }
  
  /**
   * Each add call returns the module, so all six registrations can be chained onto the given
   * module.
   */
  public static void installIn(SimpleModule module) {
    module.addSerializer(Date.class, new IvyDateSerializer())
        .addDeserializer(Date.class, new IvyDateDeserializer())

        .addSerializer(DateTime.class, new IvyDateTimeSerializer())
        .addDeserializer(DateTime.class, new IvyDateTimeDeserializer())

        .addSerializer(Time.class, new IvyTimeSerializer())
        .addDeserializer(Time.class, new IvyTimeDeserializer());
  }
  
  public static class IvyTimeSerializer extends StdScalarSerializer<Time>
  {
    public IvyTimeSerializer()
    {
      super(Time.class);
    }

    @Override
    public void serialize(Time time, JsonGenerator gen,
        SerializationContext serializers)
    {
      if (IvyDefaultValues.isDefaultObject(time))
      {
        gen.writeNull();
      }
      else
      {
        // The text written here is what IvyTimeDeserializer passes to the Time(String) constructor
        // when reading.
        gen.writeString(time.toString());
      }
    }
  }

  public static class IvyTimeDeserializer extends StdScalarDeserializer<Time>
  {
    public IvyTimeDeserializer()
    {
      super(Time.class);
    }

    @Override
    public Time deserialize(JsonParser p, DeserializationContext ctxt)
    {
      // The current token is read as a String, and the Time constructor decides how to interpret
      // it.
      String value = p.readValueAs(String.class);
      return new Time(value);
    }
  }

  public static class IvyDateTimeSerializer extends StdScalarSerializer<DateTime>
  {
    public IvyDateTimeSerializer()
    {
      super(DateTime.class);
    }

    @Override
    public void serialize(DateTime dateTime, JsonGenerator gen,
        SerializationContext serializers)
    {
      if (IvyDefaultValues.isDefaultObject(dateTime))
      {
        gen.writeNull();
        return;
      }
      // The config's DateFormat is cloned because DateFormat keeps mutable state and is not thread
      // safe, so formatting on the shared instance could interfere across threads.
      DateFormat dateFormat = (DateFormat)serializers.getConfig().getDateFormat().clone();
      String dateIso8601 = dateFormat.format(dateTime.toJavaDate());
      gen.writeString(dateIso8601);
    }
  }

  public static class IvyDateTimeDeserializer extends StdScalarDeserializer<DateTime>
  {
    public IvyDateTimeDeserializer()
    {
      super(DateTime.class);
    }

    @Override
    public DateTime deserialize(JsonParser p, DeserializationContext ctxt)
    {
      // The token is parsed as text with a clone of the same configured format that the serializer
      // uses.
      String value = p.readValueAs(String.class);
      try
      {
        // use same DateFormat as for serialization
        DateFormat format = (DateFormat) ctxt.getConfig().getDateFormat().clone();
        java.util.Date javaDate = format.parse(value);
        return new DateTime(javaDate);
      }
      catch (ParseException ex)
      {
        // A ParseException is wrapped unchecked, because deserialize declares no checked
        // exceptions.
        throw new RuntimeException("Failed to de-serialized DateTime.", ex);
      }
    }
  }

  public static class IvyDateSerializer extends StdScalarSerializer<Date>
  {
    public IvyDateSerializer()
    {
      super(Date.class);
    }

    @Override
    public void serialize(Date date, JsonGenerator gen, SerializationContext serializers)
    {
      if (IvyDefaultValues.isDefaultObject(date))
      {
        gen.writeNull();
      }
      else
      {
        // Mirrors the Time serializer: the text written here is passed to Date(String) when
        // reading.
        gen.writeString(date.toString());
      }
    }
  }

  public static class IvyDateDeserializer extends StdScalarDeserializer<Date>
  {
    public IvyDateDeserializer()
    {
      super(Date.class);
    }

    @Override
    public Date deserialize(JsonParser p, DeserializationContext ctxt)
    {
      String value = p.readValueAs(String.class);
      return new Date(value);
    }
  }
}
