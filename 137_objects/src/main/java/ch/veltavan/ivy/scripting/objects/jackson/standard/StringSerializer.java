package ch.veltavan.ivy.scripting.objects.jackson.standard;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdScalarSerializer;

import java.io.IOException;

/**
 * Writes a string as JSON string. Unlike Jackson's own (final) string serializer this one can be
 * extended, e.g. to write default values in another way.
 */
public class StringSerializer extends StdScalarSerializer<Object>
{
  private static final long serialVersionUID = 1L;

  public StringSerializer()
  {
    super(String.class, false);
  }

  @Override
  public boolean isEmpty(SerializerProvider provider, Object value)
  {
    return value == null || ((String) value).isEmpty();
  }

  @Override
  public void serialize(Object value, JsonGenerator gen, SerializerProvider provider) throws IOException
  {
    gen.writeString((String) value);
  }
}
