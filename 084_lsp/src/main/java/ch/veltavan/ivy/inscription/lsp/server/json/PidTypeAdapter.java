/*
 * Gson adapter that reads and writes PID values as their raw pid string, with JSON null mapped to
 * a null PID and back.
 */
package ch.veltavan.ivy.inscription.lsp.server.json;

import ch.veltavan.ivy.process.model.value.PID;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

class PidTypeAdapter extends TypeAdapter<PID> {

  @Override
  public PID read(JsonReader in) throws IOException {
    // The null token has to be consumed with nextNull, or the reader would stay positioned on it.
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    var value = in.nextString();
    // Empty and whitespace-only strings also become null, so PID.of only sees text with content.
    if (StringUtils.isBlank(value)) {
      return null;
    }
    return PID.of(value);
  }

  @Override
  public void write(JsonWriter out, PID value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }
    out.value(value.getRawPid());
  }

}
