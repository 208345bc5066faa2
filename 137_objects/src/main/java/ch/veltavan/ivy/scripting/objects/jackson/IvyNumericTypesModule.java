/*
 * Registers Jackson serializers for byte, short, int, long, float, double, BigInteger, BigDecimal
 * and boolean, in both primitive and boxed form. Each writes JSON null when
 * IvyDefaultValues.isDefaultObject reports the value as a default, and otherwise hands it to the
 * matching Jackson base serializer. A BigDecimal with scale 0 is written as a two-element array of
 * a wrapped type id and the number. The BigDecimal deserializer accepts that array as well as a
 * plain value, so a whole-number BigDecimal reads back as a BigDecimal. installIn lets another
 * module share these registrations, and the constructor applies them to itself.
 */
package ch.veltavan.ivy.scripting.objects.jackson;

import ch.veltavan.ivy.scripting.objects.jackson.standard.BooleanSerializer;
import ch.veltavan.ivy.scripting.objects.jackson.standard.NumberDeserializers;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.impl.NullsConstantProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.NumberSerializer;
import com.fasterxml.jackson.databind.ser.std.NumberSerializers;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Jackson Module that adds serialization/deserialization of numeric values.
 */
public class IvyNumericTypesModule extends SimpleModule
{
  public IvyNumericTypesModule()
  {
    installIn(this);
  }

  /**
   * Adds every registration to the given module; IvyTypesModule calls it so the numeric handlers
   * sit in the same module as the other types. Primitive and boxed classes are both registered so
   * fields of either kind get the null-for-default handling.
   */
  public static void installIn(SimpleModule module)
  {
    module
    .addSerializer(byte.class, new IvyByteSerializer())
    .addSerializer(Byte.class, new IvyByteSerializer())

    .addSerializer(short.class, new IvyShortSerializer())
    .addSerializer(Short.class, new IvyShortSerializer())

    .addSerializer(long.class, new IvyLongSerializer())
    .addSerializer(Long.class, new IvyLongSerializer())

    .addSerializer(int.class, new IvyIntegerSerializer())
    .addSerializer(Integer.class, new IvyIntegerSerializer())

    .addSerializer(float.class, new IvyFloatSerializer())
    .addSerializer(Float.class, new IvyFloatSerializer())

    .addSerializer(double.class, new IvyDoubleSerializer())
    .addSerializer(Double.class, new IvyDoubleSerializer())

    .addSerializer(BigDecimal.class, new IvyBigDecimalSerializer())
    .addDeserializer(BigDecimal.class, new IvyBigDecimalDeserializer())

    .addSerializer(BigInteger.class, new IvyBigIntegerSerializer())

    .addSerializer(boolean.class, new IvyBooleanSerializer(true))
    .addSerializer(Boolean.class, new IvyBooleanSerializer(false));
  }

  /**
   * Wraps Jackson's int-like number serializer, which is registered here for byte and Byte.
   */
  public static class IvyByteSerializer extends NumberSerializers.IntLikeSerializer
  {
    @Override
    public void serialize(Object value, JsonGenerator gen, SerializerProvider provider) throws IOException
    {
      // The default check runs before delegating, so a value IvyDefaultValues treats as default is
      // written as JSON null rather than as a number.
      if (IvyDefaultValues.isDefaultObject(value))
      {
        gen.writeNull();
      }
      else
      {
        super.serialize(value, gen, provider);
      }
    }
  }

  public static class IvyShortSerializer extends NumberSerializers.ShortSerializer
  {
    @Override
    public void serialize(Object value, JsonGenerator gen, SerializerProvider provider) throws IOException
    {
      if (IvyDefaultValues.isDefaultObject(value))
      {
        gen.writeNull();
      }
      else
      {
        super.serialize(value, gen, provider);
      }
    }
  }

  public static class IvyLongSerializer extends NumberSerializers.LongSerializer
  {
    public IvyLongSerializer()
    {
      // Passing Long.class fixes the handled type to the boxed class, although installIn registers
      // the same kind of instance for long.class too.
      super(Long.class);
    }

    @Override
    public void serialize(Object object, JsonGenerator gen, SerializerProvider provider) throws IOException
    {
      // The cast relies on this serializer being registered only for long and Long.
      Long value = (Long) object;
      if (IvyDefaultValues.isDefaultObject(value))
      {
        gen.writeNull();
      }
      else
      {
        super.serialize(object, gen, provider);
      }
    }
  }

  public static class IvyIntegerSerializer extends NumberSerializers.IntegerSerializer
  {
    public IvyIntegerSerializer()
    {
      super(Integer.class);
    }

    @Override
    public void serialize(Object object, JsonGenerator gen, SerializerProvider provider) throws IOException
    {
      Integer value = (Integer) object;
      if (IvyDefaultValues.isDefaultObject(value))
      {
        gen.writeNull();
      }
      else
      {
        super.serialize(object, gen, provider);
      }
    }
  }

  public static class IvyFloatSerializer extends NumberSerializers.FloatSerializer
  {
    @Override
    public void serialize(Object object, JsonGenerator gen, SerializerProvider provider) throws IOException
    {
      Float value = (Float) object;
      if (IvyDefaultValues.isDefaultObject(value))
      {
        gen.writeNull();
      }
      else
      {
        super.serialize(object, gen, provider);
      }
    }
  }

  public static class IvyDoubleSerializer extends NumberSerializers.DoubleSerializer
  {
    public IvyDoubleSerializer()
    {
      super(Double.class);
    }

    @Override
    public void serialize(Object object, JsonGenerator gen, SerializerProvider provider) throws IOException
    {
      Double value = (Double) object;
      if (IvyDefaultValues.isDefaultObject(value))
      {
        gen.writeNull();
      }
      else
      {
        super.serialize(object, gen, provider);
      }
    }
  }

  /**
   * No BigInteger deserializer is registered in installIn, so reading uses Jackson's default
   * BigInteger handling.
   */
  public static class IvyBigIntegerSerializer extends NumberSerializer
  {
    public IvyBigIntegerSerializer()
    {
      super(BigInteger.class);
    }

    @Override
    public void serialize(Number number, JsonGenerator gen, SerializerProvider provider) throws IOException
    {
      if (IvyDefaultValues.isDefaultObject(number))
      {
        gen.writeNull();
      }
      else
      {
        super.serialize(number, gen, provider);
      }
    }
  }

  public static class IvyBigDecimalSerializer extends NumberSerializer
  {
    public IvyBigDecimalSerializer()
    {
      super(BigDecimal.class);
    }

    @Override
    public void serialize(Number number, JsonGenerator gen, SerializerProvider provider) throws IOException
    {
      if (IvyDefaultValues.isDefaultObject(number))
      {
        gen.writeNull();
      }
      else if (number instanceof BigDecimal)
      {
        BigDecimal dec = (BigDecimal)number;
        // Example: new BigDecimal("5") has scale 0 and is written as
        // ["Class<java.math.BigDecimal>",5]; new BigDecimal("5.50") has scale 2 and goes to the
        // base serializer as 5.50.
        if (dec.scale() == 0)
        {
          // scale 0 values are written with type info so they are not read back as integers
          gen.writeStartArray();
          // Uses the same Class<...> wrapping as IvyTypeIdResolver, and IvyBigDecimalDeserializer
          // checks it through unwrapType.
          gen.writeString(IvyTypeIdResolver.wrapType(BigDecimal.class.getName()));
          gen.writeNumber(dec);
          gen.writeEndArray();
        }
        else
        {
          super.serialize(number, gen, provider);
        }
      }
    }
  }

  public static class IvyBigDecimalDeserializer extends NumberDeserializers.BigDecimalDeserializer
  {
    @Override
    public BigDecimal deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException
    {
      // An opening array marks the scale-0 form written by IvyBigDecimalSerializer; any other
      // token goes to the standard BigDecimal handling.
      if (jp.getCurrentToken() == JsonToken.START_ARRAY)
      {
        // Moves onto the first element, which readValue first checks for the type string.
        jp.nextToken();
        BigDecimal dec = readValue(jp, ctxt);
        // readValue leaves the parser on the token after the number, so a well-formed pair ends on
        // END_ARRAY here; extra elements make this throw.
        if (jp.getCurrentToken() != JsonToken.END_ARRAY)
        {
          throw new IOException("Expected closing type array arround big decimal, but got "+jp.getCurrentToken());
        }
        return dec;
      }
      return super.deserialize(jp, ctxt);
    }

    /**
     * Reads an optional type string and then the number, advancing past each token it consumes.
     */
    private BigDecimal readValue(JsonParser jp, DeserializationContext ctxt) throws IOException
    {
      if (jp.getCurrentToken() == JsonToken.VALUE_STRING)
      {
        String typeInfo = _parseString(jp, ctxt, NullsConstantProvider.nuller());
        // unwrapType strips the Class< and > markers, so "Class<java.math.BigDecimal>" yields
        // java.math.BigDecimal; a string without the markers unwraps to null and fails the equals
        // check.
        if (!BigDecimal.class.getName().equals(IvyTypeIdResolver.unwrapType(typeInfo)))
        {
          throw new IOException("Expected BigDecimal type signature but was "+typeInfo);
        }
        jp.nextToken();
      }
      // The number is taken as text and passed to the BigDecimal string constructor, which keeps
      // its scale: "5" gives scale 0, matching what was written.
      String value = _parseString(jp, ctxt, NullsConstantProvider.nuller());
      // Advancing here leaves the parser on the END_ARRAY that deserialize checks.
      jp.nextToken();
      return new BigDecimal(value);
    }
  }

  public static class IvyBooleanSerializer extends BooleanSerializer
  {
    /**
     * installIn passes true for boolean.class and false for Boolean.class.
     */
    public IvyBooleanSerializer(boolean forPrimitive)
    {
      super(forPrimitive);
    }

    @Override
    public void serialize(Object value, JsonGenerator jgen, SerializerProvider provider) throws IOException
    {
      if (IvyDefaultValues.isDefaultObject(value))
      {
        jgen.writeNull();
      }
      else
      {
        super.serialize(value, jgen, provider);
      }
    }
  }

}
