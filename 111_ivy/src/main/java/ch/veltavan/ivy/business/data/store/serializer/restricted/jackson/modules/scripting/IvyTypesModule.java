/*
 * Registers Jackson serializers and deserializers for String and the Ivy Binary and File types on
 * a SimpleModule, after first delegating to the numeric, duration, date and record modules. Each
 * serializer writes JSON null for a value that IvyDefaultValues reports as the default object.
 * Otherwise a Binary becomes an object with one base64 "bytes" field, and a File becomes an object
 * with "path" and "isTemporary". The deserializers read those names back in the same order, so
 * writer and reader share the nested Field constants and must change together.
 */
package ch.veltavan.ivy.business.data.store.serializer.restricted.jackson.modules.scripting;

import ch.veltavan.ivy.scripting.objects.jackson.standard.StringSerializer;
import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.objects.File;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.type.WritableTypeId;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

/**
 * Configures Jackson to (de-)serialize the java.lang-types and Ivy primitive
 * types.
 */
@SuppressWarnings("deprecation")
public class IvyTypesModule extends SimpleModule
{
  public IvyTypesModule()
  {
    installIn(this);
  }

  /**
   * Static so the same registrations can be applied to any SimpleModule; the constructor applies
   * them to itself. The String, Binary and File mappings are added after the sub-modules. Within
   * one SimpleModule the later mapping for a class replaces an earlier one, so these win over any
   * a sub-module made.
   */
  public static void installIn(SimpleModule module)
  {
    IvyNumericTypesModule.installIn(module);
    IvyDurationTypesModule.installIn(module);
    IvyDateTypesModule.installIn(module);
    IvyRecordTypesModule.installIn(module);
    module.
      addSerializer(String.class, new IvyStringSerializer()).
      
      addSerializer(Binary.class, new IvyBinarySerializer()).
      addDeserializer(Binary.class, new IvyBinaryDeserializer()).
  
      addSerializer(File.class, new IvyFileSerializer()).
      addDeserializer(File.class, new IvyFileDeserializer());
  }

  public static class IvyStringSerializer extends StringSerializer
  {
    @Override
    public void serialize(Object raw, JsonGenerator gen, SerializerProvider provider) throws IOException
    {
      String string = (String)raw;
      // A string reported as the default is written as null rather than as text; every other
      // string is written verbatim.
      if (IvyDefaultValues.isDefaultObject(raw))
      {
        gen.writeNull();
        return;
      }
      gen.writeString(string);
    }
  }

  public static class IvyBinaryDeserializer extends StdDeserializer<Binary>
  {
    public IvyBinaryDeserializer()
    {
      super(Binary.class);
    }

    @Override
    public Binary deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException
    {
      boolean wrapped = false;
      // The method may be entered on the opening brace or already on the first field name.
      // Stepping past START_OBJECT puts the parser on the FIELD_NAME that readFields checks.
      if (jp.getCurrentToken() == JsonToken.START_OBJECT)
      {
        jp.nextToken();
      }

      Binary result = readFields(jp);

      if (wrapped && jp.getCurrentToken() == JsonToken.END_OBJECT)
      {
        jp.nextToken();
      }

      return result;
    }

    /**
     * Returns null unless the current field is "bytes". On a match it moves to the value, decodes
     * the base64 text with getBinaryValue, then steps past the value, leaving the parser on the
     * following token, such as END_OBJECT.
     */
    private static Binary readFields(JsonParser jp) throws IOException, JsonParseException
    {
      Binary result = null;
      if (IvyBinarySerializer.Field.BYTES.equals(jp.getCurrentName()))
      {
        jp.nextToken();
        result = new Binary(jp.getBinaryValue());
        jp.nextToken();
      }
      return result;
    }
  }

  public static class IvyBinarySerializer extends StdSerializer<Binary>
  {
    protected IvyBinarySerializer()
    {
      super(Binary.class);
    }

    @Override
    public void serialize(Binary value, JsonGenerator gen, SerializerProvider serializers) throws IOException, JsonProcessingException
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

    /**
     * Used when default typing adds a type id. The prefix is asked for the START_OBJECT shape, so
     * it opens the object itself and only the fields are written between prefix and suffix.
     */
    @Override
    public void serializeWithType(Binary value, JsonGenerator gen, SerializerProvider serializers, TypeSerializer typeSer)
    throws IOException
    {
      if (IvyDefaultValues.isDefaultObject(value))
      {
        gen.writeNull();
        return;
      }
      typeSer.writeTypePrefix(gen, typeSer.typeId(value, JsonToken.START_OBJECT));
      writeFields(value, gen);
      typeSer.writeTypeSuffix(gen, typeSer.typeId(value, JsonToken.START_OBJECT));
    }

    private static void writeFields(Binary value, JsonGenerator gen) throws IOException
    {
      // The bytes are written as base64 text; for example, bytes 1, 2, 3 give {"bytes":"AQID"}.
      gen.writeBinaryField(Field.BYTES, value.toByteArray());
    }

    public interface Field
    {
      String BYTES = "bytes";
    }
  }

  public static class IvyFileDeserializer extends StdDeserializer<File>
  {
    public IvyFileDeserializer()
    {
      super(File.class);
    }

    @Override
    public File deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException
    {
      boolean wrapped = false;
      if (jp.getCurrentToken() == JsonToken.START_OBJECT)
      {
        jp.nextToken();
      }

      File result = readFields(jp);

      if (wrapped && jp.getCurrentToken() == JsonToken.END_OBJECT)
      {
        jp.nextToken();
      }

      return result;
    }

    /**
     * Needs "path" directly followed by "isTemporary", the order writeFields uses; if either name
     * is missing or the order differs, it returns null. getValueAsString turns a JSON null path
     * into a null String.
     */
    private static File readFields(JsonParser jp) throws JsonParseException, IOException
    {
      File result = null;
      if (IvyFileSerializer.Field.PATH.equals(jp.getCurrentName()))
      {
        jp.nextToken();
        String path = jp.getValueAsString();
        jp.nextToken();
        if (IvyFileSerializer.Field.IS_TEMPORARY.equals(jp.getCurrentName()))
        {
          jp.nextToken();
          // getBooleanValue throws unless the token is a JSON true or false, so a quoted "true"
          // fails here.
          boolean isTemporary = jp.getBooleanValue();
          jp.nextToken();
          result = new File(path, isTemporary);
        }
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
    public void serialize(File value, JsonGenerator gen,
            SerializerProvider serializers) throws IOException,
            JsonProcessingException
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
    public void serializeWithType(File file, JsonGenerator gen, SerializerProvider serializers,
            TypeSerializer typeSer) throws IOException
    {
      if (IvyDefaultValues.isDefaultObject(file))
      {
        gen.writeNull();
        return;
      }
      // The WritableTypeId returned by the prefix is passed to the suffix, so the suffix closes
      // exactly what the prefix opened.
      WritableTypeId typeIdDef = typeSer.writeTypePrefix(gen, typeSer.typeId(file, JsonToken.START_OBJECT));
      writeFields(file, gen);
      typeSer.writeTypeSuffix(gen, typeIdDef);
    }

    private static void writeFields(File value, JsonGenerator gen) throws IOException
    {
      // Produces, for example, {"path":"a/b.txt","isTemporary":true}, the field order readFields
      // depends on.
      gen.writeStringField(Field.PATH, value.getPath());
      gen.writeBooleanField(Field.IS_TEMPORARY, value.isTemporary());
    }

    public interface Field
    {
      String PATH = "path";
      String IS_TEMPORARY = "isTemporary";
    }
  }
}
