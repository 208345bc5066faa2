/*
 * installIn registers serializers that check for default values on primitive and boxed byte,
 * short, int, long, float, double and boolean, plus BigInteger and BigDecimal; BigDecimal is the
 * only type that also gets a deserializer. Each serializer first asks
 * IvyDefaultValues.isDefaultObject and writes null on a match; otherwise it hands the value to its
 * Jackson base serializer. The BigDecimal serializer writes scale-zero values as a two-element
 * array of a wrapped type id and the number. IvyBigDecimalDeserializer reads either that array or
 * a plain value and returns a BigDecimal built from the number's text.
 */
package ch.veltavan.ivy.scripting.objects.jackson;

import ch.veltavan.ivy.scripting.objects.jackson.standard.BooleanSerializer;
import ch.veltavan.ivy.scripting.objects.jackson.standard.NumberDeserializers;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;

import java.math.BigDecimal;
import java.math.BigInteger;

import tools.jackson.core.JsonGenerator;
import tools.jackson.core.JsonParser;
import tools.jackson.core.JsonToken;
import tools.jackson.databind.DeserializationContext;
import tools.jackson.databind.SerializationContext;
import tools.jackson.databind.deser.impl.NullsConstantProvider;
import tools.jackson.databind.module.SimpleModule;
import tools.jackson.databind.ser.jdk.NumberSerializer;
import tools.jackson.databind.ser.jdk.NumberSerializers;

/*
 * Overrides serializers of various numeric types, in order to write
 * null when the numeric value is a default value. BigDecimal values
 * with scale 0 are written together with their type information.
 */
public class IvyNumericTypesModule extends SimpleModule
{

  public IvyNumericTypesModule()
  {
    installIn(this);
  }
  
  public static void installIn(SimpleModule module) {
    // Primitive and boxed classes are separate Class keys, so each type is registered twice.
    // Boolean gets a flag that tells its base which form it serves.
    module.addSerializer(byte.class, new IvyByteSerializer())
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
  
  public static class IvyByteSerializer extends NumberSerializers.IntLikeSerializer
        {

          @SuppressWarnings("deprecation")
          @Override
          public void serialize(Object value, JsonGenerator gen, SerializationContext provider)
          {
            // When the value is not a default, writing is left to IntLikeSerializer unchanged.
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

    @SuppressWarnings("deprecation")
    @Override
    public void serialize(Object value, JsonGenerator gen, SerializationContext provider)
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
      super(Long.class);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void serialize(Object object, JsonGenerator gen, SerializationContext provider)
    {
      // The cast comes before the default check; this serializer is registered only for long and
      // Long.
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

    @SuppressWarnings("deprecation")
    @Override
    public void serialize(Object object, JsonGenerator gen, SerializationContext provider)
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
    @SuppressWarnings("deprecation")
    @Override
    public void serialize(Object object, JsonGenerator gen, SerializationContext provider)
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

    @SuppressWarnings("deprecation")
    @Override
    public void serialize(Object object, JsonGenerator gen, SerializationContext provider)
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

  public static class IvyBigIntegerSerializer extends NumberSerializer
  {
    public IvyBigIntegerSerializer()
    {
      super(BigInteger.class);
    }

    @Override
    public void serialize(Number number, JsonGenerator gen, SerializationContext provider)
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
    public void serialize(Number number, JsonGenerator gen, SerializationContext provider)
    {
      // A default BigDecimal or BigInteger is written as JSON null instead of a number.
      if (IvyDefaultValues.isDefaultObject(number))
      {
        gen.writeNull();
      }
      else if (number instanceof BigDecimal dec)
      {
        // Example: new BigDecimal("5") has scale 0 and is written as an array of its wrapped type
        // name and 5, while 5.00 has scale 2 and goes to the base as a bare number.
        if (dec.scale() == 0)
        {
          gen.writeStartArray();
          // The type name is wrapped by IvyTypeIdResolver, and readValue checks it with the
          // matching unwrapType.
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
    public BigDecimal deserialize(JsonParser jp, DeserializationContext ctxt)
    {
      // Only the array form gets special handling; a bare number or string goes to the base
      // BigDecimalDeserializer.
      if (jp.currentToken() == JsonToken.START_ARRAY)
      {
        // Moves from START_ARRAY onto the first element, which readValue expects.
        jp.nextToken();
        BigDecimal dec = readValue(jp, ctxt);
        // After readValue the parser should stand on the token after the number, which for a
        // well-formed array is END_ARRAY; an extra element ends up here and throws.
        if (jp.currentToken() != JsonToken.END_ARRAY)
        {
          throw new RuntimeException("Expected closing type array arround big decimal, but got "+jp.currentToken());
        }
        return dec;
      }
      return super.deserialize(jp, ctxt);
    }

    /**
     * A leading string is taken as the type tag, so an array holding only a number is also
     * accepted, but a one-element array holding a numeric string is rejected as a wrong type
     * signature.
     */
    private BigDecimal readValue(JsonParser jp, DeserializationContext ctxt)
    {
      if (jp.currentToken() == JsonToken.VALUE_STRING)
      {
        String typeInfo = _parseString(jp, ctxt, NullsConstantProvider.nuller());
        if (!BigDecimal.class.getName().equals(IvyTypeIdResolver.unwrapType(typeInfo)))
        {
          throw new RuntimeException("Expected BigDecimal type signature but was "+typeInfo);
        }
        jp.nextToken();        
      }
      // The number is read as text and passed to BigDecimal(String), so 5 reads back with scale 0,
      // matching what was written. Non-numeric text throws NumberFormatException.
      String value = _parseString(jp, ctxt, NullsConstantProvider.nuller());
      // This advance leaves the parser on the closing token that deserialize checks for.
      jp.nextToken();
      return new BigDecimal(value);
    }
  }

  public static class IvyBooleanSerializer extends BooleanSerializer
  {
    /**
     * The flag is true for the boolean.class registration and false for Boolean.class.
     */
    public IvyBooleanSerializer(boolean forPrimitive)
    {
      super(forPrimitive);
    }

    @Override
    public void serialize(Object value, JsonGenerator jgen, SerializationContext provider)
    {
      // A default boolean is written as JSON null rather than as false or true.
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
