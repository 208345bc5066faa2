/*
 * Combines the numeric, duration, date and record mix-in registrations with custom handling of
 * String, Binary and File. Each serializer writes JSON null for a value that IvyDefaultValues
 * reports as a default object. Otherwise a Binary is written as an object with a "bytes" property,
 * and a File as an object with "path" and "isTemporary". The deserializers read the same names in
 * the exact order the serializers write them, and return null when the expected name is not at the
 * parser's position. The serializeWithType variants write the same fields between the
 * TypeSerializer's prefix and suffix, so type ids fit around them.
 */
package ch.veltavan.ivy.scripting.objects.jackson;

import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.objects.File;
import ch.veltavan.ivy.scripting.objects.jackson.standard.StringSerializer;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;

import java.io.IOException;
import java.io.UncheckedIOException;

import tools.jackson.core.JsonGenerator;
import tools.jackson.core.JsonParser;
import tools.jackson.core.JsonToken;
import tools.jackson.databind.DeserializationContext;
import tools.jackson.databind.SerializationContext;
import tools.jackson.databind.deser.std.StdDeserializer;
import tools.jackson.databind.jsontype.TypeSerializer;
import tools.jackson.databind.module.SimpleModule;
import tools.jackson.databind.ser.std.StdSerializer;

/**
 * Jackson module for ivy basic objects 
 */
public class IvyTypesModule extends SimpleModule
{
  public IvyTypesModule()
  {
    installIn(this);
  }
  
  public static void installIn(SimpleModule module)
  {
    // The other modules only register into the given module; the serializers and deserializers for
    // String, Binary and File are added after them.
    IvyNumericTypesModule.installIn(module);
    IvyDurationTypesModule.installIn(module);
    IvyDateTypesModule.installIn(module);
    IvyRecordTypesModule.installIn(module);
    module
    .addSerializer(String.class, new IvyStringSerializer())
    .addSerializer(Binary.class, new IvyBinarySerializer())
    .addDeserializer(Binary.class, new IvyBinaryDeserializer())
    .addSerializer(File.class, new IvyFileSerializer())
    .addDeserializer(File.class, new IvyFileDeserializer())
    ;
  }
  
  public static class IvyStringSerializer extends StringSerializer
  {
    @Override
    public void serialize(Object raw, JsonGenerator gen, SerializationContext provider)
    {
      String string = (String)raw;
      // A string that IvyDefaultValues counts as default is written as JSON null instead of its
      // text.
      if (IvyDefaultValues.isDefaultObject(raw))
      {
        gen.writeNull();
        return;
      }
      gen.writeString(string);
    }
  }
  
  public static class IvyBinarySerializer extends StdSerializer<Binary>
  {
    protected IvyBinarySerializer()
    {
      super(Binary.class);
    }
    
    @Override
    public void serialize(Binary value, JsonGenerator gen, SerializationContext serializers)
    {
      if (IvyDefaultValues.isDefaultObject(value))
      {
        gen.writeNull();
        return;
      }
      gen.writeStartObject();
      writeFields(value, gen);
      gen.writeEndObject();
    }

    @Override
    public void serializeWithType(Binary value, JsonGenerator gen,
            SerializationContext context, TypeSerializer typeSer)
    {
      if (IvyDefaultValues.isDefaultObject(value))
      {
        gen.writeNull();
        return;
      }
      // Passing START_OBJECT makes the prefix open the object; with property-style typing the type
      // id is written before "bytes", and the suffix closes the object.
      typeSer.writeTypePrefix(gen, context,
          typeSer.typeId(value, JsonToken.START_OBJECT));
      writeFields(value, gen);
      typeSer.writeTypeSuffix(gen, context,
          typeSer.typeId(value, JsonToken.START_OBJECT));
    }

    private static void writeFields(Binary value, JsonGenerator gen)
    {
      // The deserializer matches against this same constant, so the property name on both sides
      // stays in step.
      gen.writeBinaryProperty(Field.BYTES, value.toByteArray());
    }
    
    public interface Field
    {
      String BYTES = "bytes";
    }
  }

  public static class IvyBinaryDeserializer extends StdDeserializer<Binary>
  {
    public IvyBinaryDeserializer()
    {
      super(Binary.class);
    }

    @Override
    public Binary deserialize(JsonParser jp, DeserializationContext ctxt)
    {
      boolean wrapped = false;
      // A START_OBJECT is stepped over so that readFields sees the first property name as the
      // current name.
      if (jp.currentToken() == JsonToken.START_OBJECT)
      {
        jp.nextToken();
      }
      Binary result = readFields(jp);
      if (wrapped && jp.currentToken() == JsonToken.END_OBJECT)
      {
        jp.nextToken();
      }
      return result;
    }

    private static Binary readFields(JsonParser jp)
    {
      Binary result = null;
      // Only a "bytes" property at the current position is read; any other name leaves the result
      // null and the parser where it was.
      if (IvyBinarySerializer.Field.BYTES.equals(jp.currentName()))
      {
        jp.nextToken();
        // getBinaryValue decodes the base64 text the serializer wrote back into bytes; the
        // following nextToken moves past that value.
        result = new Binary(jp.getBinaryValue());
        jp.nextToken();
      }
      return result;
    }
  }

  public static class IvyFileSerializer extends StdSerializer<File>
  {
    public IvyFileSerializer()
    {
      super(File.class);
    }

    @Override
    public void serialize(File value, JsonGenerator gen, SerializationContext serializers)
    {
      if (IvyDefaultValues.isDefaultObject(value))
      {
        gen.writeNull();
        return;
      }
      gen.writeStartObject();
      writeFields(value, gen);
      gen.writeEndObject();
    }

    @Override
    public void serializeWithType(File file, JsonGenerator gen,
            SerializationContext context, TypeSerializer typeSer)
    {
      // A default File is written as bare null, with no type id around it.
      if (IvyDefaultValues.isDefaultObject(file))
      {
        gen.writeNull();
        return;
      }
      typeSer.writeTypePrefix(gen, context,
          typeSer.typeId(file, JsonToken.START_OBJECT));
      writeFields(file, gen);
      typeSer.writeTypeSuffix(gen, context,
          typeSer.typeId(file, JsonToken.START_OBJECT));
    }

    private static void writeFields(File value, JsonGenerator gen)
    {
      // Order matters here: the deserializer expects path first and isTemporary directly after it.
      gen.writeStringProperty(Field.PATH, value.getPath());
      gen.writeBooleanProperty(Field.IS_TEMPORARY, value.isTemporary());
    }

    public interface Field
    {
      String PATH = "path";
      String IS_TEMPORARY = "isTemporary";
    }
  }

  public static class IvyFileDeserializer extends StdDeserializer<File>
  {
    public IvyFileDeserializer()
    {
      super(File.class);
    }

    @Override
    public File deserialize(JsonParser jp, DeserializationContext ctxt)
    {
      boolean wrapped = false;
      // Steps into the object so that readFields starts on the "path" property name.
      if (jp.currentToken() == JsonToken.START_OBJECT)
      {
        jp.nextToken();
      }
      File result = readFields(jp);
      if (wrapped && jp.currentToken() == JsonToken.END_OBJECT)
      {
        jp.nextToken();
      }
      return result;
    }

    private static File readFields(JsonParser jp)
    {
      // Both properties must appear in this order; if either is missing or they are swapped, null
      // is returned.
      if (IvyFileSerializer.Field.PATH.equals(jp.currentName()))
      {
        jp.nextToken();
        String path = jp.getValueAsString();
        jp.nextToken();
        if (IvyFileSerializer.Field.IS_TEMPORARY.equals(jp.currentName()))
        {
          jp.nextToken();
          boolean isTemporary = jp.getBooleanValue();
          jp.nextToken();
          try
          {
            // The File constructor declares IOException, so it is rethrown unchecked because
            // deserialize declares no checked exceptions here.
            return new File(path, isTemporary);
          }
          catch (IOException ex)
          {
            throw new UncheckedIOException(ex);
          }
        }
      }
      return null;
    }
  }
}
