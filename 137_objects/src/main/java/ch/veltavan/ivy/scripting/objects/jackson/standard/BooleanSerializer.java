package ch.veltavan.ivy.scripting.objects.jackson.standard;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdScalarSerializer;

import java.io.IOException;

/**
 * Writes a boolean as JSON boolean. Unlike Jackson's own (final) boolean serializer this one can be
 * extended, e.g. to write default values in another way.
 */
public class BooleanSerializer extends StdScalarSerializer<Object>
{
  private static final long serialVersionUID = 1L;

  /**
   * @param forPrimitive whether this serializer is for the primitive type boolean (else for
   *          {@link Boolean})
   */
  public BooleanSerializer(boolean forPrimitive)
  {
    super(forPrimitive ? Boolean.TYPE : Boolean.class, false);
  }

  @Override
  public void serialize(Object value, JsonGenerator gen, SerializerProvider provider) throws IOException
  {
    gen.writeBoolean(Boolean.TRUE.equals(value));
  }
}
