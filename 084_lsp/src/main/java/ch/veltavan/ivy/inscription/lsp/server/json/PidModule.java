/*
 * Jackson module that maps PID values to and from JSON strings. The constructor registers a
 * serializer that writes the raw pid text and a deserializer that rebuilds a PID with PID.of,
 * mirroring what PidTypeAdapter does for Gson.
 */
package ch.veltavan.ivy.inscription.lsp.server.json;

import ch.veltavan.ivy.process.model.value.PID;

import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public class PidModule extends SimpleModule {

  private static class PidSerializer extends StdSerializer<PID> {

    public PidSerializer() {
      super(PID.class);
    }

    @Override
    public void serialize(PID value, JsonGenerator gen, SerializerProvider provider) throws IOException {
      gen.writeString(value.getRawPid());
    }
  }

  private static class PidDeserializer extends StdDeserializer<PID> {

    public PidDeserializer() {
      super(PID.class);
    }

    @Override
    public PID deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JacksonException {
      // A value that reads as null is returned as null rather than given to PID.of. Unlike
      // PidTypeAdapter, a blank string is not filtered out here and reaches PID.of.
      var string = p.readValueAs(String.class);
      if (string == null) {
        return null;
      }
      return PID.of(string);
    }

  }

  public PidModule() {
    addSerializer(PID.class, new PidSerializer());
    addDeserializer(PID.class, new PidDeserializer());
  }

}
