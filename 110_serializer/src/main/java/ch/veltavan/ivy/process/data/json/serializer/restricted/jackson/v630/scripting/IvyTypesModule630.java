/*
 * Assembles the Ivy Jackson customisations into one module: numeric and boolean handlers from
 * IvyNumericTypesModule630, duration handlers from IvyDurationTypesModule, then String and File. A
 * string that counts as a default object is written as the bare "!DEFAULT" marker and read back as
 * the shared default string. A File is written as an object with path and isTemporary fields, with
 * an "@isDefault" flag first for a default file. It is read back by walking those fields in that
 * same order.
 */
package ch.veltavan.ivy.process.data.json.serializer.restricted.jackson.v630.scripting;

import ch.veltavan.ivy.scripting.objects.File;
import ch.veltavan.ivy.scripting.objects.jackson.IvyDurationTypesModule;
import ch.veltavan.ivy.scripting.objects.jackson.standard.StringSerializer;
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

/**
<p>
Redefine the Jackson's jackson de/serializer to some in Ivy. Add support for default
 object.
</p>
*/
public class IvyTypesModule630 extends SimpleModule {
  public static final String DEFAULT_MARKER = "!DEFAULT";

  public IvyTypesModule630() {
    installIn(this);
  }

  public static void installIn(SimpleModule module) {
    IvyNumericTypesModule630.installIn(module);
    IvyDurationTypesModule.installIn(module);
    module.addSerializer(String.class, new IvyStringSerializer())
    .addDeserializer(String.class, new IvyStringDeserializer())
    .addSerializer(File.class, new IvyFileSerializer())
    .addDeserializer(File.class, new IvyFileDeserializer())
    ;
  }

  public static class IvyStringSerializer extends StringSerializer {

    public void serialize(Object raw, JsonGenerator jgen, SerializerProvider provider) throws IOException
    {
        String string = (String) raw;
        // The content of a default string is dropped; only the marker is written.
        if (IvyDefaultValues.isDefaultObject(raw)) {
            string = DEFAULT_MARKER;
        }
        jgen.writeString(string);
    }

  }

  public static class IvyStringDeserializer extends StringDeserializer {

      @Override
      public String deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException
      {
          String value = super.deserialize(jp, ctxt);
          // This is an exact match, unlike the numeric suffix check: "x!DEFAULT" stays an ordinary
          // string, while any input equal to the marker becomes DEFAULT_STRING.
          if (DEFAULT_MARKER.equals(value)) {
              return IvyDefaultValues.DEFAULT_STRING;
          }
          return value;
      }
  }


  public static class IvyFileSerializer extends StdSerializer<File> {
    public IvyFileSerializer() {
      super(File.class);
    }

    @Override
    public void serialize(File value, JsonGenerator gen, SerializerProvider serializers) throws IOException,
        JsonProcessingException
    {
      gen.writeStartObject();
      writeFields(value, gen);
      gen.writeEndObject();
    }

    @Override
    public void serializeWithType(File file, JsonGenerator gen, SerializerProvider serializers, TypeSerializer typeSer) throws IOException
    {
      // With type info, the type id wraps the same fields, and the START_OBJECT shape tells the
      // TypeSerializer to open an object; without type info, serialize opens and closes it itself.
      WritableTypeId typeIdDef = typeSer.writeTypePrefix(gen, typeSer.typeId(file, JsonToken.START_OBJECT));
      writeFields(file, gen);
      typeSer.writeTypeSuffix(gen, typeIdDef);
    }

    private static void writeFields(File value, JsonGenerator gen) throws IOException
    {
      // The flag must come before path, because readFields only looks for it there.
      if (IvyDefaultValues.isDefaultObject(value)) {
        gen.writeBooleanField(Field.IS_DEFAULT, true);
      }
      gen.writeStringField(Field.PATH, value.getPath());
      gen.writeBooleanField(Field.IS_TEMPORARY, value.isTemporary());
    }

    public interface Field {
      String IS_DEFAULT = "@isDefault";
      String PATH = "path";
      String IS_TEMPORARY = "isTemporary";
    }
  }

  public static class IvyFileDeserializer extends StdDeserializer<File> {
    public IvyFileDeserializer() {
      super(File.class);
    }

    @Override
    public File deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException
    {
      boolean wrapped = false;
      // Steps from the opening brace to the first field name, which readFields expects as the
      // current name.
      if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
        jp.nextToken();
      }

      File result = readFields(jp);


      if (wrapped && (jp.getCurrentToken() == JsonToken.END_OBJECT)) {
        jp.nextToken();
      }


      return result;

    }

    private static File readFields(JsonParser jp) throws JsonParseException, IOException
    {
      File result = null;
      if (IvyFileSerializer.Field.IS_DEFAULT.equals(jp.currentName())) {
        result = IvyDefaultValues.DEFAULT_FILE;
        // Two steps skip the flag's value and land on the next field name; the flag's value itself
        // is never checked.
        jp.nextToken();
        jp.nextToken();
      }

      if (IvyFileSerializer.Field.PATH.equals(jp.currentName())){
        jp.nextToken();
        String path = jp.getValueAsString();
        // Moves from the path value to the next field name.
        jp.nextToken();
        if (IvyFileSerializer.Field.IS_TEMPORARY.equals(jp.currentName())) {
          jp.nextToken();
          boolean isTemporary = jp.getBooleanValue();
          jp.nextToken();
          // For a default file, path and isTemporary are still consumed but are discarded in
          // favour of DEFAULT_FILE.
          if (result == null) {
            result = new File(path, isTemporary);
          }
        }
      }

      return result;
    }
  }
}
