/*
 * Bridges Jackson trees and Gson streams: write walks a JsonNode depth first, emitting each
 * object, array and scalar as the matching Gson token; read parses the next value into a Gson tree
 * and has Jackson reparse its JSON text.
 */
package ch.veltavan.ivy.lsp.websocket.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map.Entry;

/**
 * Lets Gson write and read a Jackson tree as the plain JSON it stands for, for fields annotated with
 * {@code @JsonAdapter(JacksonAdapter.class)}.
 */
public class JacksonAdapter extends TypeAdapter<JsonNode> {

  private static final ObjectMapper MAPPER = new ObjectMapper();

  @Override
  public void write(JsonWriter out, JsonNode node) throws IOException {
    // A Java null, a JSON null node and a missing node all become JSON null.
    if (node == null || node.isNull() || node.isMissingNode()) {
      out.nullValue();
    } else if (node.isObject()) {
      out.beginObject();
      for (Iterator<Entry<String, JsonNode>> fields = node.fields(); fields.hasNext();) {
        var field = fields.next();
        out.name(field.getKey());
        write(out, field.getValue());
      }
      out.endObject();
    } else if (node.isArray()) {
      out.beginArray();
      for (JsonNode element : node) {
        write(out, element);
      }
      out.endArray();
    } else if (node.isBoolean()) {
      out.value(node.booleanValue());
    } else if (node.isNumber()) {
      // numberValue keeps the node's number type, so a long is written without a fraction.
      out.value(node.numberValue());
    } else {
      // Any other node, text among them, is written as the string that asText gives.
      out.value(node.asText());
    }
  }

  @Override
  public JsonNode read(JsonReader in) throws IOException {
    var element = JsonParser.parseReader(in);
    return MAPPER.readTree(element.toString());
  }
}
