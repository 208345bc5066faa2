/*
 * Teaches Jackson to write and read the scripting Date, DateTime and Time types as JSON strings.
 * Each serializer first asks IvyDefaultValues whether the value is a default object and, if so,
 * writes JSON null instead of text. Date and Time go out through their toString form and come back
 * through their String constructor. DateTime is formatted and parsed with the DateFormat from the
 * mapper's configuration, so writer and reader must share that setting to round-trip. installIn
 * registers all six handlers on any SimpleModule, and the no-argument constructor applies it to
 * the module itself.
 */
package ch.veltavan.ivy.business.data.store.serializer.restricted.jackson.modules.scripting;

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

public class IvyDateTypesModule extends SimpleModule
{
  public static class IvyTimeSerializer extends StdScalarSerializer<Time>
  {
    public IvyTimeSerializer()
    {
      super(Time.class);
    }

    @Override
    public void serialize(Time time, JsonGenerator gen, SerializerProvider serializers) throws IOException, JsonProcessingException
    {
      if (IvyDefaultValues.isDefaultObject(time))
      {
        gen.writeNull();
        return;
      }
      // Reading depends on new Time(String) accepting exactly this text, so a change to
      // Time.toString changes the stored format.
      gen.writeString(time.toString());
    }
  }

  public static class IvyTimeDeserializer extends StdScalarDeserializer<Time>
  {
    public IvyTimeDeserializer()
    {
      super(Time.class);
    }

    @Override
    public Time deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException
    {
      // No format check happens here; the string goes unchanged to the Time constructor.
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
      // The configured DateFormat belongs to the shared mapper configuration, and a
      // java.text.DateFormat is not thread-safe, so each call formats with its own clone.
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
        // Cloned for the same reason as in the serializer, so concurrent reads never parse with
        // one shared instance.
        DateFormat format = (DateFormat) ctxt.getConfig().getDateFormat().clone();
        java.util.Date javaDate = format.parse(value);
        return new DateTime(javaDate);
      }
      catch (ParseException ex)
      {
        // ParseException is a checked exception that is not an IOException, so it is wrapped to
        // fit the deserialize signature while keeping the cause.
        throw new IOException("Failed to de-serialized DateTime.", ex);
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

  public static class IvyDateDeserializer extends StdScalarDeserializer<Date>
  {
    public IvyDateDeserializer()
    {
      super(Date.class);
    }

    @Override
    public Date deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException
    {
      String value = p.readValueAs(String.class);
      return new Date(value);
    }
  }

  public IvyDateTypesModule()
  {
    installIn(this);
  }

  /**
   * Static so another SimpleModule can take these registrations; each add call returns the module,
   * which lets the six registrations chain.
   */
  public static void installIn(SimpleModule module)
  {
    module.addSerializer(Date.class, new IvyDateSerializer()).addDeserializer(Date.class, new IvyDateDeserializer())
            .addSerializer(DateTime.class, new IvyDateTimeSerializer()).addDeserializer(DateTime.class, new IvyDateTimeDeserializer())
            .addSerializer(Time.class, new IvyTimeSerializer()).addDeserializer(Time.class, new IvyTimeDeserializer());
  }
}
