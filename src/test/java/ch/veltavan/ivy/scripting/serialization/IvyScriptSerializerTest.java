/*
 * Writes a short array with IvyScriptSerializer and reads it back with IvyScriptDeserializer,
 * expecting the same element type and values.
 */
package ch.veltavan.ivy.scripting.serialization;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

import ch.veltavan.util.file.IvyDataInputStream;
import ch.veltavan.util.file.IvyDataOutputStream;

class IvyScriptSerializerTest
{
  @Test
  void shortArrayReadsBackAsWritten() throws Exception
  {
    // -2 is negative and 300 does not fit in a byte, so a narrowing or unsigned encoding would
    // change them.
    short[] values = {1, -2, 300};
    var bytes = new ByteArrayOutputStream();
    try (var out = new IvyDataOutputStream(bytes))
    {
      new IvyScriptSerializer(out).writeObject(values);
    }
    var in = new IvyDataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    Object read = new IvyScriptDeserializer(in, getClass().getClassLoader()).readObject();
    assertArrayEquals(values, (short[]) read);
  }
}
