/*
 * Jackson serializers and deserializers for the scripting Date, DateTime and Time types, bundled
 * in a SimpleModule. Date and Time travel as their toString text and are rebuilt through their
 * String constructors. DateTime is formatted and parsed with the date format configured on the
 * ObjectMapper, so the writing and reading sides must share that setting. Values that
 * IvyDefaultValues reports as default objects are written as JSON null. installIn registers all
 * six handlers, so the same set can be added to this module or to any other SimpleModule.
 */
package ch.veltavan.ivy.scripting.objects.jackson;

import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdScalarSerializer;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;

/**
 * Jackson module to serialized and de-serialize Ivy-Types
 *
 */
public class IvyDateTypesModule extends SimpleModule
{
  /**
   * @see ObjectMapper#canSerialize(Class)
   */
  public static class IvyTimeSerializer extends StdScalarSerializer<Time>
  {
    public IvyTimeSerializer()
    {
      super(Time.class);
    }

    @Override
    public void serialize(Time time, JsonGenerator gen, SerializerProvider serializers) throws IOException, JsonProcessingException
    {
      // A default value stands for "not set", so it becomes JSON null rather than the text of the
      // default time.
      if (IvyDefaultValues.isDefaultObject(time))
      {
        gen.writeNull();
        return;
      }

      gen.writeString(time.toString());
    }
  }

  /**
   * @see ObjectMapper#canDeserialize(com.fasterxml.jackson.databind.JavaType)
   */
  public static class IvyTimeDeserializer extends StdScalarDeserializer<Time>
  {
    public IvyTimeDeserializer()
    {
      super(Time.class);
    }

    @Override
    public Time deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException
    {
      // The token is read as a String and handed to the Time constructor, which alone decides
      // which texts are accepted. Text written by serialize is expected to round-trip.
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
    public void serialize(DateTime dateTime, JsonGenerator gen, SerializerProvider serializers) throws IOException, JsonProcessingException
    {
      if (IvyDefaultValues.isDefaultObject(dateTime))
      {
        gen.writeNull();
        return;
      }

      // The configured DateFormat is cloned before use because java.text.DateFormat keeps mutable
      // state and must not be shared across threads.
      DateFormat dateFormat = (DateFormat) serializers.getConfig().getDateFormat().clone();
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
    public DateTime deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException
    {
      String value = p.readValueAs(String.class);
      try
      {
        // Parsing uses a clone of the same configured format the serializer writes with, so a
        // DateTime written by this module can be read back. A ParseException is rethrown as an
        // IOException, the failure type Jackson callers expect.
        DateFormat format = (DateFormat) ctxt.getConfig().getDateFormat().clone();
        java.util.Date javaDate = format.parse(value);
        return new DateTime(javaDate);
      }
      catch (ParseException ex)
      {
        throw new IOException("Failed to de-serialized DateTime.", ex);
      }
    }
  }

  /**
   * @see ObjectMapper#canSerialize(Class)
   */
  public static class IvyDateSerializer extends StdScalarSerializer<Date>
  {
    public IvyDateSerializer()
    {
      super(Date.class);
    }

    @Override
    public void serialize(Date date, JsonGenerator gen, SerializerProvider serializers) throws IOException, JsonProcessingException
    {
      if (IvyDefaultValues.isDefaultObject(date))
      {
        gen.writeNull();
        return;
      }

      gen.writeString(date.toString());
    }
  }

  /**
   * @see ObjectMapper#canDeserialize(com.fasterxml.jackson.databind.JavaType)
   */
  public static class IvyDateDeserializer extends StdScalarDeserializer<Date>
  {
    public IvyDateDeserializer()
    {
      super(Date.class);
    }

    @Override
    public Date deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException
    {
      // As with Time, the text goes unchanged to the Date constructor.
      String value = p.readValueAs(String.class);      
      return new Date(value);
    }
  }
  
  public IvyDateTypesModule()
  {
    super();
    // The constructor registers the handlers on the module itself, so a new IvyDateTypesModule is
    // ready to register with an ObjectMapper.
    installIn(this);
  }
  
  public static void installIn(SimpleModule module) 
  {
    module.addSerializer(Date.class, new IvyDateSerializer())
            .addDeserializer(Date.class, new IvyDateDeserializer())
            .addSerializer(DateTime.class, new IvyDateTimeSerializer())
            .addDeserializer(DateTime.class, new IvyDateTimeDeserializer())
            .addSerializer(Time.class, new IvyTimeSerializer())
            .addDeserializer(Time.class, new IvyTimeDeserializer());
  }
}
