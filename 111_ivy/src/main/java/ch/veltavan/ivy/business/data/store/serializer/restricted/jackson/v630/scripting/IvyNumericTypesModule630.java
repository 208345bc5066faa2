/*
 * Registers Jackson serializers and deserializers for the primitive and boxed numeric types,
 * BigDecimal, BigInteger, Number and boolean, so that values IvyDefaultValues reports as defaults
 * come back as those default constants after a round trip. On write, each serializer asks
 * isDefaultObject and, for a default, emits a JSON string made of the value's text followed by
 * IvyTypesModule630.DEFAULT_MARKER; every other value goes to the inherited serializer. On read,
 * each deserializer turns a string token ending in the marker into the matching IvyDefaultValues
 * constant, and leaves non-string tokens to its superclass. installIn puts all of them on a given
 * module, which is how IvyTypesModule630 reuses them.
 */
package ch.veltavan.ivy.business.data.store.serializer.restricted.jackson.v630.scripting;

import ch.veltavan.ivy.scripting.objects.jackson.standard.BooleanSerializer;
import ch.veltavan.ivy.scripting.objects.jackson.standard.NumberDeserializers;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.NumberSerializer;
import com.fasterxml.jackson.databind.ser.std.NumberSerializers;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;

public class IvyNumericTypesModule630 extends SimpleModule
{

  /**
   * Registers everything on this module itself, so a new instance is ready to be added to an
   * ObjectMapper as it is.
   */
  public IvyNumericTypesModule630()
  {
    installIn(this);
  }

  /**
   * Primitive and wrapper classes each get their own entry because Jackson looks them up
   * separately. Serializers are created anew for each registration, while most deserializers are
   * the shared static instances of their classes. Number.class gets a deserializer but no
   * serializer.
   */
  public static void installIn(SimpleModule module)
  {
    module
      .addSerializer(byte.class, new IvyByteSerializer())
      .addSerializer(Byte.class, new IvyByteSerializer())
      .addDeserializer(byte.class, IvyByteDeserializer.primitiveInstance)
      .addDeserializer(Byte.class, IvyByteDeserializer.wrapperInstance)
      
      .addSerializer(short.class, new IvyShortSerializer())
      .addSerializer(Short.class, new IvyShortSerializer())
      .addDeserializer(short.class, IvyShortDeserializer.primitiveInstance)
      .addDeserializer(Short.class, IvyShortDeserializer.wrapperInstance)
      
      .addSerializer(long.class, new IvyLongSerializer())
      .addSerializer(Long.class, new IvyLongSerializer())
      .addDeserializer(long.class, IvyLongDeserializer.primitiveInstance)
      .addDeserializer(Long.class, IvyLongDeserializer.wrapperInstance)
      
      .addSerializer(int.class, new IvyIntegerSerializer())
      .addSerializer(Integer.class, new IvyIntegerSerializer())
      .addDeserializer(int.class, IvyIntegerDeserializer.primitiveInstance)
      .addDeserializer(Integer.class, IvyIntegerDeserializer.wrapperInstance)

      .addSerializer(float.class, new IvyFloatSerializer())
      .addSerializer(Float.class, new IvyFloatSerializer())
      .addDeserializer(float.class, IvyFloatDeserializer.primitiveInstance)
      .addDeserializer(Float.class, IvyFloatDeserializer.wrapperInstance)
      
      .addSerializer(double.class, new IvyDoubleSerializer())
      .addSerializer(Double.class, new IvyDoubleSerializer())
      .addDeserializer(double.class, IvyDoubleDeserializer.primitiveInstance)
      .addDeserializer(Double.class, IvyDoubleDeserializer.wrapperInstance)
      
      .addSerializer(BigDecimal.class, new IvyBigNumberSerializer<>(BigDecimal.class))
      .addSerializer(BigInteger.class, new IvyBigNumberSerializer<>(BigInteger.class))
      .addDeserializer(BigDecimal.class, new IvyBigDecimalDeserializer())
      .addDeserializer(BigInteger.class, new IvyBigIntegerDeserializer())
      .addDeserializer(Number.class, IvyNumberDeserializer.createNumberCompliant())
      
      // Boolean
      .addSerializer(boolean.class, new IvyBooleanSerializer(true))
      .addSerializer(Boolean.class, new IvyBooleanSerializer(false))
      .addDeserializer(boolean.class, IvyBooleanDeserializer.primitiveInstance)
      .addDeserializer(Boolean.class, IvyBooleanDeserializer.wrapperInstance);
  }

  /**
   * Jackson's IntLikeSerializer writes the value through Number.intValue, so a non-default byte
   * comes out as a plain JSON number.
   */
  public static class IvyByteSerializer extends NumberSerializers.IntLikeSerializer
  {
    @Override
    public void serialize(Object value, JsonGenerator gen, SerializerProvider provider) throws IOException
    {
      // A default byte is written as a string instead. For example, a value 5 would give
      // "5!DEFAULT"; IvyByteDeserializer only checks the suffix, so the digits in front are not
      // parsed back.
      if(IvyDefaultValues.isDefaultObject(value))
      {
        // The cast assumes a Byte; installIn registers this serializer only for byte and Byte.
        gen.writeString(((Byte) value).intValue() + IvyTypesModule630.DEFAULT_MARKER);
      }
      else
      {
        super.serialize(value, gen, provider);
      }
    }
  }

  /**
   * Same scheme as the byte serializer. Here the inherited ShortSerializer writes non-defaults as
   * JSON numbers.
   */
  public static class IvyShortSerializer extends NumberSerializers.ShortSerializer
  {
    @Override
    public void serialize(Object value, JsonGenerator gen, SerializerProvider provider) throws IOException
    {
      if(IvyDefaultValues.isDefaultObject(value))
      {
        gen.writeString(((Short) value).shortValue() + IvyTypesModule630.DEFAULT_MARKER);
      }
      else
      {
        super.serialize(value, gen, provider);
      }
    }
  }

  /**
   * super(Long.class) tells Jackson's LongSerializer which type it handles. The same instance type
   * serves both long and Long in installIn.
   */
  public static class IvyLongSerializer extends NumberSerializers.LongSerializer
  {
    public IvyLongSerializer()
    {
      super(Long.class);
    }
    
    @Override
    public void serialize(Object object, JsonGenerator gen, SerializerProvider provider) throws IOException
    {
      // The cast comes before the default check, so a non-Long argument fails here with
      // ClassCastException.
      Long value = (Long)object;
      if(IvyDefaultValues.isDefaultObject(value))
      {
        gen.writeString(value.longValue() + IvyTypesModule630.DEFAULT_MARKER);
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
      // As with Long, the handled type is fixed to the wrapper class for both registrations.
      super(Integer.class);
    }

    @Override
    public void serialize(Object object, JsonGenerator gen, SerializerProvider provider) throws IOException
    {
      Integer value = (Integer)object;
      if(IvyDefaultValues.isDefaultObject(value))
      {
        gen.writeString(value.intValue() + IvyTypesModule630.DEFAULT_MARKER);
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
      Float value = (Float)object;
      // Float text comes from string concatenation. For example, 1.5f would be written as
      // "1.5!DEFAULT".
      if(IvyDefaultValues.isDefaultObject(value))
      {
        gen.writeString(value.floatValue() + IvyTypesModule630.DEFAULT_MARKER);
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
      Double value = (Double)object;
      // A default double is written the same way. For example, 2.0 becomes "2.0!DEFAULT".
      if(IvyDefaultValues.isDefaultObject(value))
      {
        gen.writeString(value.doubleValue() + IvyTypesModule630.DEFAULT_MARKER);
      }
      else
      {
        super.serialize(object, gen, provider);
      }
    }
  }

  /**
   * One generic class covers both BigDecimal and BigInteger. The raw type passed in tells
   * Jackson's NumberSerializer which type this instance is for.
   */
  public static class IvyBigNumberSerializer<T extends Number> extends NumberSerializer
  {
    public IvyBigNumberSerializer(Class<T> rawType)
    {
      super(rawType);
    }
    
    @Override
    public void serialize(Number number, JsonGenerator gen, SerializerProvider provider) throws IOException
    {
      if(IvyDefaultValues.isDefaultObject(number))
      {
        // Uses toString, so a BigDecimal keeps its scale in the text. For example, 1.50 gives
        // "1.50!DEFAULT".
        gen.writeString(number.toString() + IvyTypesModule630.DEFAULT_MARKER);
      }
      else
      {
        super.serialize(number, gen, provider);
      }
    }
  }

  public static class IvyBigDecimalDeserializer extends NumberDeserializers.BigDecimalDeserializer
  {
    @Override
    public BigDecimal deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException
    {
      // Only string tokens are handled here; numeric and other tokens take the superclass path.
      if (jp.getCurrentToken() == JsonToken.VALUE_STRING)
      {
        String value = _parseString(jp, ctxt);
        // Any string ending with the marker yields the shared default constant, whatever text
        // precedes it. Other strings go to the BigDecimal constructor, which throws
        // NumberFormatException for text that is not a decimal number.
        if (value.endsWith(IvyTypesModule630.DEFAULT_MARKER))
        {
          return IvyDefaultValues.DEFAULT_BIG_DECIMAL;
        }
        return new BigDecimal(value);
      }
      return super.deserialize(jp, ctxt);
    }
  }

  public static class IvyBigIntegerDeserializer extends NumberDeserializers.BigIntegerDeserializer
  {
    @Override
    public BigInteger deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException
    {
      if (jp.getCurrentToken() == JsonToken.VALUE_STRING)
      {
        String value = _parseString(jp, ctxt);
        if (value.endsWith(IvyTypesModule630.DEFAULT_MARKER))
        {
          return IvyDefaultValues.DEFAULT_BIG_INTEGER;
        }
        // The BigInteger constructor rejects fractional text such as "1.5" with
        // NumberFormatException.
        return new BigInteger(value);
      }
      return super.deserialize(jp, ctxt);
    }
  }

  /**
   * Unlike the typed deserializers, a string without the marker is not parsed here but falls
   * through to super.deserialize. Only the marker case is intercepted.
   */
  public static class IvyNumberDeserializer extends NumberDeserializers.NumberDeserializer
  {
    @SuppressWarnings("unchecked")
    private static JsonDeserializer<Number> createNumberCompliant()
    {
      @SuppressWarnings("rawtypes")
      JsonDeserializer deserializer = new IvyNumberDeserializer();
      return deserializer;
    }
    
    @Override
    public Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException
    {
      // The marker check applies to strings only. Numeric tokens always go straight to the
      // superclass.
      if (jp.getCurrentToken() == JsonToken.VALUE_STRING)
      {
        String value = _parseString(jp, ctxt);
        if (value.endsWith(IvyTypesModule630.DEFAULT_MARKER))
        {
          return IvyDefaultValues.DEFAULT_NUMBER;
        }
      }
      return super.deserialize(jp, ctxt);
    }
  }

  public static class IvyBooleanDeserializer extends NumberDeserializers.BooleanDeserializer
  {
    /**
     * The primitive instance passes Boolean.FALSE and the wrapper instance passes null as the
     * second superclass argument; installIn registers one for boolean and the other for Boolean.
     */
    static final IvyBooleanDeserializer primitiveInstance = new IvyBooleanDeserializer(boolean.class, Boolean.FALSE);
    static final IvyBooleanDeserializer wrapperInstance = new IvyBooleanDeserializer(Boolean.class, null);
    
    public IvyBooleanDeserializer(Class<Boolean> cls, Boolean nvl)
    {
      super(cls, nvl);
    }

    @Override
    public Boolean deserialize(JsonParser j, DeserializationContext ctxt) throws IOException
    {
      if (j.getCurrentToken() == JsonToken.VALUE_STRING)
      {
        String value = _parseString(j, ctxt);
        if (value.endsWith(IvyTypesModule630.DEFAULT_MARKER))
        {
          return IvyDefaultValues.DEFAULT_BOOLEAN;
        }
        // Boolean.valueOf never throws: any text other than "true" in any letter case, such as
        // "yes", reads as false.
        return Boolean.valueOf(value);
      }
      return super.deserialize(j, ctxt);
    }

    @Override
    public Boolean deserializeWithType(JsonParser jp, DeserializationContext ctxt, TypeDeserializer typeDeserializer) throws IOException
    {
      return deserialize(jp, ctxt);
    }
  }

  public static class IvyByteDeserializer extends NumberDeserializers.ByteDeserializer
  {
    /**
     * The primitive instance passes (byte)0 and the wrapper instance null as the superclass's
     * second argument.
     */
    static final IvyByteDeserializer primitiveInstance = new IvyByteDeserializer(byte.class, (byte)0);
    static final IvyByteDeserializer wrapperInstance = new IvyByteDeserializer(Byte.class, null);

    public IvyByteDeserializer(Class<Byte> cls, Byte nvl)
    {
      super(cls, nvl);
    }

    @Override
    public Byte deserialize(JsonParser p, DeserializationContext ctxt) throws IOException
    {
      JsonToken t = p.getCurrentToken();
      if (t == JsonToken.VALUE_STRING)
      {
        String value = _parseString(p, ctxt);
        if (value.endsWith(IvyTypesModule630.DEFAULT_MARKER))
        {
          return IvyDefaultValues.DEFAULT_BYTE;
        }
        // Byte.valueOf accepts only decimal text in -128..127, so "200" throws
        // NumberFormatException.
        return Byte.valueOf(value);
      }
      return super.deserialize(p, ctxt);
    }
  }

  public static class IvyShortDeserializer extends NumberDeserializers.ShortDeserializer
  {
    /**
     * Same primitive/wrapper split as for byte, with (short)0 for the primitive.
     */
    static final IvyShortDeserializer primitiveInstance = new IvyShortDeserializer(short.class, (short)0);
    static final IvyShortDeserializer wrapperInstance = new IvyShortDeserializer(Short.class, null);
    
    public IvyShortDeserializer(Class<Short> cls, Short nvl)
    {
      super(cls, nvl);
    }

    @Override
    public Short deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException
    {
      if (jp.getCurrentToken() == JsonToken.VALUE_STRING)
      {
        String value = _parseString(jp, ctxt);
        if (value.endsWith(IvyTypesModule630.DEFAULT_MARKER))
        {
          return IvyDefaultValues.DEFAULT_SHORT;
        }
        // Short.valueOf accepts -32768..32767 only; for example, "40000" throws
        // NumberFormatException.
        return Short.valueOf(value);
      }
      return super.deserialize(jp, ctxt);
    }
  }

  public static class IvyLongDeserializer extends NumberDeserializers.LongDeserializer
  {
    static final IvyLongDeserializer primitiveInstance = new IvyLongDeserializer(long.class, 0L);
    static final IvyLongDeserializer wrapperInstance = new IvyLongDeserializer(Long.class, null);
    
    public IvyLongDeserializer(Class<Long> cls, Long nvl)
    {
      super(cls, nvl);
    }

    @Override
    public Long deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException
    {
      if (jp.getCurrentToken() == JsonToken.VALUE_STRING)
      {
        String value = _parseString(jp, ctxt);
        if (value.endsWith(IvyTypesModule630.DEFAULT_MARKER))
        {
          return IvyDefaultValues.DEFAULT_LONG;
        }
        // Long.valueOf takes only integer text, so "1.0" throws NumberFormatException.
        return Long.valueOf(value);
      }
      return super.deserialize(jp, ctxt);
    }
  }

  public static class IvyIntegerDeserializer extends NumberDeserializers.IntegerDeserializer
  {
    static final IvyIntegerDeserializer primitiveInstance = new IvyIntegerDeserializer(int.class, 0);
    static final IvyIntegerDeserializer wrapperInstance = new IvyIntegerDeserializer(Integer.class, null);
    
    public IvyIntegerDeserializer(Class<Integer> cls, Integer nvl)
    {
      super(cls, nvl);
    }

    @Override
    public Integer deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException
    {
      if (jp.getCurrentToken() == JsonToken.VALUE_STRING)
      {
        String value = _parseString(jp, ctxt);
        if (value.endsWith(IvyTypesModule630.DEFAULT_MARKER))
        {
          return IvyDefaultValues.DEFAULT_INTEGER;
        }
        // Integer.valueOf throws NumberFormatException for text outside the int range, such as
        // "3000000000".
        return Integer.valueOf(value);
      }
      return super.deserialize(jp, ctxt);
    }

    /**
     * Type information is ignored and the token is read as a plain scalar through deserialize.
     */
    @Override
    public Integer deserializeWithType(JsonParser jp, DeserializationContext ctxt, TypeDeserializer typeDeserializer) throws IOException
    {
      return deserialize(jp, ctxt);
    }
  }

  public static class IvyFloatDeserializer extends NumberDeserializers.FloatDeserializer
  {
    static final IvyFloatDeserializer primitiveInstance = new IvyFloatDeserializer(float.class, 0f);
    static final IvyFloatDeserializer wrapperInstance = new IvyFloatDeserializer(Float.class, null);
    
    public IvyFloatDeserializer(Class<Float> cls, Float nvl)
    {
      super(cls, nvl);
    }

    @Override
    public Float deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException
    {
      if (jp.getCurrentToken() == JsonToken.VALUE_STRING)
      {
        String value = _parseString(jp, ctxt);
        if (value.endsWith(IvyTypesModule630.DEFAULT_MARKER))
        {
          return IvyDefaultValues.DEFAULT_FLOAT;
        }
        // Float.valueOf also accepts forms like "1e3", "NaN" or "1.5f".
        return Float.valueOf(value);
      }
      return super.deserialize(jp, ctxt);
    }
  }

  public static class IvyDoubleDeserializer extends NumberDeserializers.DoubleDeserializer
  {
    static final IvyDoubleDeserializer primitiveInstance = new IvyDoubleDeserializer(double.class, 0d);
    static final IvyDoubleDeserializer wrapperInstance = new IvyDoubleDeserializer(Double.class, null);
    
    public IvyDoubleDeserializer(Class<Double> cls, Double nvl)
    {
      super(cls, nvl);
    }

    @Override
    public Double deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException
    {
      if (jp.getCurrentToken() == JsonToken.VALUE_STRING)
      {
        String value = _parseString(jp, ctxt);
        if (value.endsWith(IvyTypesModule630.DEFAULT_MARKER))
        {
          return IvyDefaultValues.DEFAULT_DOUBLE;
        }
        // Double.valueOf follows the same textual rules as Float.valueOf, at double precision.
        return Double.valueOf(value);
      }
      return super.deserialize(jp, ctxt);
    }

    /**
     * Type information is ignored here as for Integer and Boolean, so the marker check still runs.
     */
    @Override
    public Double deserializeWithType(JsonParser jp, DeserializationContext ctxt, TypeDeserializer typeDeserializer) throws IOException
    {
      return deserialize(jp, ctxt);
    }
  }

  /**
   * forPrimitive is passed on to the superclass; installIn uses true for boolean and false for
   * Boolean.
   */
  public static class IvyBooleanSerializer extends BooleanSerializer
  {
    public IvyBooleanSerializer(boolean forPrimitive)
    {
      super(forPrimitive);
    }

    @Override
    public void serialize(Object value, JsonGenerator jgen, SerializerProvider provider) throws IOException
    {
      if (IvyDefaultValues.isDefaultObject(value))
      {
        // A default boolean is written as, for example, "false!DEFAULT". IvyBooleanDeserializer
        // maps any string with that suffix back to DEFAULT_BOOLEAN.
        jgen.writeString(((Boolean) value).booleanValue() + IvyTypesModule630.DEFAULT_MARKER);
      }
      else
      {
        super.serialize(value, jgen, provider);
      }
    }
  }
}
