/*
 * Assembles the Jackson module for scripting values. installIn adds the numeric and boolean
 * handlers of IvyNumericTypesModule630 and those of IvyDurationTypesModule, then registers String
 * and File handlers on the same module. DEFAULT_MARKER is the shared text that marks defaults in
 * stored JSON: a string equal to it, or a numeric string ending with it, reads back as the
 * matching IvyDefaultValues constant. A File is written as an object with path and isTemporary,
 * preceded by an @isDefault flag for the default file. It is read back by walking those fields in
 * that order.
 */
package ch.veltavan.ivy.business.data.store.serializer.restricted.jackson.v630.scripting;

import ch.veltavan.ivy.business.data.store.serializer.restricted.jackson.modules.scripting.IvyDurationTypesModule;
import ch.veltavan.ivy.scripting.objects.jackson.standard.StringSerializer;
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
import com.fasterxml.jackson.databind.deser.std.StringDeserializer;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public class IvyTypesModule630 extends SimpleModule
{

  /**
   * Numeric and boolean defaults append this text after their value text, while a default String
   * is written as exactly this text.
   */
  public static final String DEFAULT_MARKER = "!DEFAULT";

  public IvyTypesModule630()
  {
    installIn(this);
  }

  public static void installIn(SimpleModule module)
  {
    IvyNumericTypesModule630.installIn(module);
    IvyDurationTypesModule.installIn(module);
    
    module
      // Strings
      .addSerializer(String.class, new IvyStringSerializer())
      .addDeserializer(String.class, new IvyStringDeserializer())
      
      // File
      .addSerializer(File.class, new IvyFileSerializer())
      .addDeserializer(File.class, new IvyFileDeserializer());
  }


  public static class IvyStringSerializer extends StringSerializer
  {
    @Override
    public void serialize(Object raw, JsonGenerator jgen, SerializerProvider provider) throws IOException
    {
      String string = (String) raw;
      // A default string is replaced by the marker. Every value is then written through
      // writeString, so the superclass serialize is not used.
      if(IvyDefaultValues.isDefaultObject(raw))
      {
        string = DEFAULT_MARKER;
      }
      jgen.writeString(string);
    }
  }
  
  public static class IvyStringDeserializer extends StringDeserializer
  {
    @Override
    public String deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException
    {
      String value = super.deserialize(jp, ctxt);
      // Exact match only: any stored string equal to the marker, whatever produced it, reads back
      // as DEFAULT_STRING.
      if (DEFAULT_MARKER.equals(value))
      {
        return IvyDefaultValues.DEFAULT_STRING;
      }
      return value;
    }
  }

  public static class IvyFileSerializer extends StdSerializer<File>
  {
    public IvyFileSerializer()
    {
      super(File.class);
    }

    @Override
    public void serialize(File value, JsonGenerator gen, SerializerProvider serializers) throws IOException, JsonProcessingException
    {
      gen.writeStartObject();
      writeFields(value, gen);
      gen.writeEndObject();
    }

    @Override
    public void serializeWithType(File file, JsonGenerator gen, SerializerProvider serializers, TypeSerializer typeSer) throws IOException
    {
      // The START_OBJECT shape lets the type serializer open the object and write the type id.
      // writeFields then fills it and the suffix closes it, so no writeStartObject is called here.
      WritableTypeId typeId = typeSer.writeTypePrefix(gen, typeSer.typeId(file, JsonToken.START_OBJECT));
      writeFields(file, gen);
      typeSer.writeTypeSuffix(gen, typeId);
    }

    private static void writeFields(File value, JsonGenerator gen) throws IOException
    {
      // The flag comes first so the reader meets it before path. Path and temporary flag are still
      // written for the default file.
      if (IvyDefaultValues.isDefaultObject(value))
      {
        gen.writeBooleanField(Field.IS_DEFAULT, true);
      }
      
      gen.writeStringField(Field.PATH, value.getPath());
      gen.writeBooleanField(Field.IS_TEMPORARY, value.isTemporary());
    }

    /**
     * Field names shared by writer and reader; readFields depends on them appearing in the order
     * writeFields emits them.
     */
    public static interface Field
    {
      String IS_DEFAULT = "@isDefault";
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
    public File deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException
    {
      boolean wrapped = false;

      // Steps past the opening brace when positioned on it; when entered already on a field name,
      // reading starts there directly.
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

    private static File readFields(JsonParser jp) throws JsonParseException, IOException
    {
      File result = null;
      
      if (IvyFileSerializer.Field.IS_DEFAULT.equals(jp.getCurrentName()))
      {
        result = IvyDefaultValues.DEFAULT_FILE;
        // Two steps: first to the value, then to the next field name. The flag's value itself is
        // never checked.
        jp.nextToken();
        jp.nextToken(); //true
      }
      if (IvyFileSerializer.Field.PATH.equals(jp.getCurrentName()))
      {
        jp.nextToken();
        String path = jp.getValueAsString();
        jp.nextToken();
        if (IvyFileSerializer.Field.IS_TEMPORARY.equals(jp.getCurrentName()))
        {
          jp.nextToken();
          boolean isTemporary = jp.getBooleanValue();
          // Leaves the parser on the token after the flag, the closing brace for output written by
          // IvyFileSerializer.
          jp.nextToken();
          if(result == null)
          {
            // A File is built only when no default flag was read before.
            result = new File(path, isTemporary);
          }
        }
      }
      return result;
    }
  }
}
