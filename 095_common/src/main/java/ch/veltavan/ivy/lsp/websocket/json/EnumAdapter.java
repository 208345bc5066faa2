package ch.veltavan.ivy.lsp.websocket.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Makes Gson write enum constants by name, as Jackson does, instead of the ordinal numbers the
 * JSON-RPC launcher writes by default. Reads names, and numbers as ordinals.
 */
public class EnumAdapter {

  /**
   * Registered after the launcher's own enum adapter, so it takes precedence.
   */
  public static void configureEnum(GsonBuilder builder) {
    builder.registerTypeAdapterFactory(new Factory());
  }

  private static class Factory implements TypeAdapterFactory {

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
      Class<?> rawType = typeToken.getRawType();
      if (!Enum.class.isAssignableFrom(rawType) || rawType == Enum.class) {
        return null;
      }
      if (!rawType.isEnum()) {
        // constant with a body
        rawType = rawType.getSuperclass();
      }
      return new ByName(rawType);
    }
  }

  private static class ByName<E extends Enum<E>> extends TypeAdapter<E> {

    private final Class<E> type;

    private ByName(Class<E> type) {
      this.type = type;
    }

    @Override
    public void write(JsonWriter out, E value) throws IOException {
      if (value == null) {
        out.nullValue();
      } else {
        out.value(value.name());
      }
    }

    @Override
    public E read(JsonReader in) throws IOException {
      var token = in.peek();
      if (token == JsonToken.NULL) {
        in.nextNull();
        return null;
      }
      var constants = type.getEnumConstants();
      if (token == JsonToken.NUMBER) {
        int ordinal = in.nextInt();
        return ordinal >= 0 && ordinal < constants.length ? constants[ordinal] : null;
      }
      var name = in.nextString();
      for (E constant : constants) {
        if (constant.name().equals(name)) {
          return constant;
        }
      }
      return null;
    }
  }
}
