/*
 * Replaces Jackson's serializers for primitive and boxed numbers, BigDecimal, BigInteger and
 * booleans with variants that write JSON null when IvyDefaultValues reports the value as a default
 * object. Otherwise each one delegates to the standard Jackson writer. BigDecimal also gets its
 * own reader. A whole-number BigDecimal is written as a two-element array of a wrapped type id and
 * the number, and IvyBigDecimalDeserializer accepts that array as well as the plain form.
 * installIn registers everything on a given module, and the constructor applies it to the module
 * itself.
 */
package ch.veltavan.ivy.business.data.store.serializer.restricted.jackson.modules.scripting;

import ch.veltavan.ivy.business.data.store.serializer.restricted.jackson.IvyTypeIdResolver;
import ch.veltavan.ivy.scripting.objects.jackson.standard.BooleanSerializer;
import ch.veltavan.ivy.scripting.objects.jackson.standard.NumberDeserializers;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.NumberSerializer;
import com.fasterxml.jackson.databind.ser.std.NumberSerializers;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;

public class IvyNumericTypesModule extends SimpleModule
{
  public IvyNumericTypesModule()
  {
    installIn(this);
  }

  public static void installIn(SimpleModule module)
  {
    // Primitive and boxed classes are separate keys in Jackson, so each number type is registered
    // twice; Byte uses the generic int-like base serializer. The flag given to
    // IvyBooleanSerializer tells it whether it serves the primitive or the boxed class.
    module.addSerializer(byte.class, new IvyByteSerializer()).addSerializer(Byte.class, new IvyByteSerializer())
            .addSerializer(short.class, new IvyShortSerializer()).addSerializer(Short.class, new IvyShortSerializer())
            .addSerializer(long.class, new IvyLongSerializer()).addSerializer(Long.class, new IvyLongSerializer())
            .addSerializer(int.class, new IvyIntegerSerializer()).addSerializer(Integer.class, new IvyIntegerSerializer())
            .addSerializer(float.class, new IvyFloatSerializer()).addSerializer(Float.class, new IvyFloatSerializer())
            .addSerializer(double.class, new IvyDoubleSerializer()).addSerializer(Double.class, new IvyDoubleSerializer())
            .addSerializer(BigDecimal.class, new IvyBigDecimalSerializer())
            .addDeserializer(BigDecimal.class, new IvyBigDecimalDeserializer())
            .addSerializer(BigInteger.class, new IvyBigIntegerSerializer())
            .addSerializer(boolean.class, new IvyBooleanSerializer(true))
            .addSerializer(Boolean.class, new IvyBooleanSerializer(false));
  }

  @SuppressWarnings("restriction")
  public static class IvyByteSerializer extends NumberSerializers.IntLikeSerializer
  {
    @Override
    public void serialize(Object value, JsonGenerator gen, SerializerProvider provider) throws IOException
    {
      // A default object is written as JSON null instead of its number; every serializer in this
      // class repeats this check before delegating.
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

  @SuppressWarnings("restriction")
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

  @SuppressWarnings("restriction")
  public static class IvyLongSerializer extends NumberSerializers.LongSerializer
  {
    public IvyLongSerializer()
    {
      super(Long.class);
    }

    @Override
    public void serialize(Object object, JsonGenerator gen, SerializerProvider provider) throws IOException
    {
      // The cast expects only Long values here, which matches the long and Long registrations in
      // installIn.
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

  @SuppressWarnings("restriction")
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

  @SuppressWarnings("restriction")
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

  @SuppressWarnings("restriction")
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

  @SuppressWarnings("restriction")
  public static class IvyBigIntegerSerializer extends NumberSerializer
  {
    public IvyBigIntegerSerializer()
    {
      super(BigInteger.class);
    }

    @Override
    public void serialize(Number number, JsonGenerator gen, SerializerProvider provider) throws IOException
    {
      // Unlike BigDecimal, a non-default BigInteger is written as a plain number with no type
      // wrapper.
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

  @SuppressWarnings("restriction")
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
      else
      {
        if (number instanceof BigDecimal)
        {
          BigDecimal dec = (BigDecimal) number;
          // A scale of zero means no fractional digits. BigDecimal 5 is written as an array of the
          // wrapped BigDecimal class name and 5, so a reader can tell it from a plain integer,
          // while 5.25 (scale 2) is written as a plain number.
          if (dec.scale() == 0)
          {
            gen.writeStartArray();
            // wrapType produces the form that readValue later checks through
            // IvyTypeIdResolver.unwrapType.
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
  }

  public static class IvyBigDecimalDeserializer extends NumberDeserializers.BigDecimalDeserializer
  {
    @Override
    public BigDecimal deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException
    {
      // A START_ARRAY marks the typed form written by IvyBigDecimalSerializer; any other token
      // goes to the standard BigDecimal reader.
      if (jp.getCurrentToken() == JsonToken.START_ARRAY)
      {
        // Moves from the opening bracket to the first element, which readValue expects as the
        // current token.
        jp.nextToken();
        BigDecimal dec = readValue(jp, ctxt);
        // readValue leaves the parser one token past the number, and that token must be the
        // closing bracket. On success the parser stays on END_ARRAY, the last token of this value,
        // as Jackson expects when deserialize returns.
        if (jp.getCurrentToken() != JsonToken.END_ARRAY)
        {
          throw new IOException("Expected closing type array arround big decimal, but got " + jp.getCurrentToken());
        }
        return dec;
      }
      return super.deserialize(jp, ctxt);
    }

    private BigDecimal readValue(JsonParser jp, DeserializationContext ctxt) throws IOException
    {
      // The type string is optional, so [name, 5] and [5] both read as BigDecimal 5, while a
      // leading string that names any other class fails.
      if (jp.getCurrentToken() == JsonToken.VALUE_STRING)
      {
        String typeInfo = _parseString(jp, ctxt);
        if (!BigDecimal.class.getName().equals(IvyTypeIdResolver.unwrapType(typeInfo)))
        {
          throw new IOException("Expected BigDecimal type signature but was " + typeInfo);
        }
        jp.nextToken();
      }
      // The number is taken as text and passed to the BigDecimal constructor, which keeps its
      // exact digits instead of passing them through a double; non-numeric text throws
      // NumberFormatException.
      String value = _parseString(jp, ctxt);
      jp.nextToken();
      return new BigDecimal(value);
    }
  }

  @SuppressWarnings("restriction")
  public static class IvyBooleanSerializer extends BooleanSerializer
  {
    public IvyBooleanSerializer(boolean forPrimitive)
    {
      // The flag is true when serving boolean.class and false for Boolean.class, matching the
      // registrations in installIn.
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
