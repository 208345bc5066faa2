/*
 * Replaces Jackson's handling of the numeric types and boolean, primitive and wrapper alike, so
 * that values the IvyDefaultValues helper reports as default objects survive a round trip. For
 * such a value each serializer writes a JSON string of the value's text followed by the "!DEFAULT"
 * marker; otherwise it defers to its Jackson base class. Each deserializer first checks for a
 * string token. A string ending in the marker yields the matching shared IvyDefaultValues
 * constant. Any other string is parsed directly, except in the Number deserializer, and other
 * tokens go to the base class. installIn wires every pair into a given module.
 */
package ch.veltavan.ivy.process.data.json.serializer.restricted.jackson.v630.scripting;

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
import com.fasterxml.jackson.databind.deser.impl.NullsConstantProvider;
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.NumberSerializer;
import com.fasterxml.jackson.databind.ser.std.NumberSerializers;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;

/**
<p>
Redefine the Jackson's jackson de/serializer for number. Add support for default
 object.
</p>
@see BigDecimalDeserializer
@see NumberDeserializers
@see NumberDeserializer
@see NumberSerializers
@see NumberSerializer
*/
public class IvyNumericTypesModule630 extends SimpleModule {

  public IvyNumericTypesModule630() {
    installIn(this);
  }

  /**
   * Static so another module can reuse the same registrations; IvyTypesModule630 calls it from its
   * own installIn. The primitive class and its wrapper each get their own pair, because the module
   * keys registrations by class. Serializers are new instances per key, while the typed
   * deserializers are the shared static instances declared below.
   */
  public static void installIn(SimpleModule module) {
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
    .addSerializer(BigDecimal.class, new IvyBigNumberSerializer<BigDecimal>(BigDecimal.class))
    .addSerializer(BigInteger.class, new IvyBigNumberSerializer<BigInteger>(BigInteger.class))
    .addDeserializer(BigDecimal.class, new IvyBigDecimalDeserializer())
    .addDeserializer(BigInteger.class, new IvyBigIntegerDeserializer())
    .addDeserializer(Number.class, IvyNumberDeserializer.createNumberCompliant())
    .addSerializer(boolean.class, new IvyBooleanSerializer(true))
    .addSerializer(Boolean.class, new IvyBooleanSerializer(false))
    .addDeserializer(boolean.class, IvyBooleanDeserializer.primitiveInstance)
    .addDeserializer(Boolean.class, IvyBooleanDeserializer.wrapperInstance)
    ;
  }

  public static class IvyByteSerializer extends NumberSerializers.IntLikeSerializer {
      @SuppressWarnings("boxing")
    @Override
      public void serialize(Object value, JsonGenerator gen, SerializerProvider provider) throws IOException {
          // A default object goes out as numeric text plus the marker, e.g. a default Byte holding
          // 0 becomes "0!DEFAULT"; the intValue call only builds that text.
          if (IvyDefaultValues.isDefaultObject(value)) {
              gen.writeString(((Byte)value).intValue()+"!DEFAULT");
          }
          else {
            // Non-default values are left to the Jackson int-like serializer.
            super.serialize(value, gen, provider);
          }
      }
  }

  public static class IvyByteDeserializer extends NumberDeserializers.ByteDeserializer {
    /**
     * The primitive instance hands 0 to the base class as its value for null, so null input for a
     * byte reads as 0; the wrapper instance passes null instead.
     */
    final static IvyByteDeserializer primitiveInstance = new IvyByteDeserializer(Byte.TYPE, Byte.valueOf((byte) 0));
    final static IvyByteDeserializer wrapperInstance = new IvyByteDeserializer(Byte.class, null);
    public IvyByteDeserializer(Class<Byte> cls, Byte nvl) {
      super(cls, nvl);
    }

    @Override
    public Byte deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        JsonToken t = p.getCurrentToken();
        if (t == JsonToken.VALUE_STRING) {
          // Reads the text of the current string token.
          String value = _parseString(p, ctxt, NullsConstantProvider.nuller());
          // Only the suffix is checked and the prefix is ignored: "0!DEFAULT" and "7!DEFAULT" both
          // give the shared DEFAULT_BYTE constant, not a parsed byte.
          if (value.endsWith("!DEFAULT")) {
              return IvyDefaultValues.DEFAULT_BYTE;
          }
          // Other strings go through Byte.valueOf, so "12" gives 12 while "abc" or "300" (outside
          // -128..127) throw NumberFormatException out of this method.
          return Byte.valueOf(value);
        }
        // Numbers, null and any other token keep the base class behaviour.
        return super.deserialize(p, ctxt);
    }
  }

  public static class IvyShortSerializer extends NumberSerializers.ShortSerializer {
      @SuppressWarnings("boxing")
    @Override
      public void serialize(Object value, JsonGenerator gen, SerializerProvider provider) throws IOException {
          if (IvyDefaultValues.isDefaultObject(value)) {
              // Same marker scheme as the byte serializer, e.g. a default Short holding 5 is
              // written as "5!DEFAULT".
              gen.writeString(((Short)value).shortValue()+"!DEFAULT");
          }
          else {
            super.serialize(value, gen, provider);
          }
      }
  }

  public static class IvyShortDeserializer extends NumberDeserializers.ShortDeserializer {
    final static IvyShortDeserializer primitiveInstance = new IvyShortDeserializer(Short.TYPE, Short.valueOf((short) 0));
    final static IvyShortDeserializer wrapperInstance = new IvyShortDeserializer(Short.class, null);
    public IvyShortDeserializer(Class<Short> cls, Short nvl) {
      super(cls, nvl);
    }

    @Override
    public Short deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        // Mirrors the byte deserializer; non-marker strings go through Short.valueOf, which
        // accepts -32768..32767 and throws NumberFormatException otherwise.
        if (jp.getCurrentToken() == JsonToken.VALUE_STRING) {
          String value = _parseString(jp, ctxt, NullsConstantProvider.nuller());
          if (value.endsWith("!DEFAULT")) {
              return IvyDefaultValues.DEFAULT_SHORT;
          }
          return Short.valueOf(value);
        }
        return super.deserialize(jp, ctxt);
    }
  }

  public static class IvyLongSerializer extends NumberSerializers.LongSerializer {
      /**
       * Registered for both long and Long, but the base class is built for Long.class.
       */
      public IvyLongSerializer() { super(Long.class); }

      @SuppressWarnings("boxing")
    @Override
      public void serialize(Object object, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // The cast relies on the value being a Long, which holds for the two keys installIn
        // registers this serializer under.
        Long value = (Long)object;
        if (IvyDefaultValues.isDefaultObject(value)) {
              gen.writeString(value.longValue()+"!DEFAULT");
          }
          else {
            super.serialize(object, gen, provider);
          }
      }
  }

  public static class IvyLongDeserializer extends NumberDeserializers.LongDeserializer {
    final static IvyLongDeserializer primitiveInstance = new IvyLongDeserializer(Long.TYPE, Long.valueOf(0));
    final static IvyLongDeserializer wrapperInstance = new IvyLongDeserializer(Long.class, null);
    public IvyLongDeserializer(Class<Long> cls, Long nvl) {
      super(cls, nvl);
    }

    @Override
    public Long deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        if (jp.getCurrentToken() == JsonToken.VALUE_STRING) {
          String value = _parseString(jp, ctxt, NullsConstantProvider.nuller());
          if (value.endsWith("!DEFAULT")) {
              return IvyDefaultValues.DEFAULT_LONG;
          }
          // Long.valueOf rejects decimal text such as "1.5" with NumberFormatException.
          return Long.valueOf(value);
        }
        return super.deserialize(jp, ctxt);
      }
  }

  public static class IvyIntegerSerializer extends NumberSerializers.IntegerSerializer {
      public IvyIntegerSerializer() { super(Integer.class); }

      @SuppressWarnings("boxing")
    @Override
      public void serialize(Object object, JsonGenerator gen, SerializerProvider provider) throws IOException {
        Integer value = (Integer)object;
        // A default Integer holding 0 is written as "0!DEFAULT"; every other value is written by
        // the Jackson IntegerSerializer.
        if (IvyDefaultValues.isDefaultObject(value)) {
              gen.writeString(value.intValue()+"!DEFAULT");
          }
          else {
            super.serialize(object, gen, provider);
          }
      }
  }

  public static class IvyIntegerDeserializer extends NumberDeserializers.IntegerDeserializer {
    final static IvyIntegerDeserializer primitiveInstance = new IvyIntegerDeserializer(Integer.TYPE, Integer.valueOf(0));
    final static IvyIntegerDeserializer wrapperInstance = new IvyIntegerDeserializer(Integer.class, null);
    public IvyIntegerDeserializer(Class<Integer> cls, Integer nvl) {
      super(cls, nvl);
    }
    @Override
    public Integer deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        if (jp.getCurrentToken() == JsonToken.VALUE_STRING) {
          String value = _parseString(jp, ctxt, NullsConstantProvider.nuller());
          if (value.endsWith("!DEFAULT")) {
              return IvyDefaultValues.DEFAULT_INTEGER;
          }
          // Integer.valueOf accepts only an optional sign and decimal digits within the int range.
          return Integer.valueOf(value);
        }
        return super.deserialize(jp, ctxt);
    }

    /**
     * Bypasses the TypeDeserializer and reads the current token directly, so marker strings and
     * plain strings are handled exactly as in deserialize.
     */
    @Override
    public Integer deserializeWithType(JsonParser jp, DeserializationContext ctxt, TypeDeserializer typeDeserializer) throws IOException
    {
        return deserialize(jp, ctxt);
    }
  }

  public static class IvyFloatSerializer extends NumberSerializers.FloatSerializer {
      @SuppressWarnings("boxing")
    @Override
      public void serialize(Object object, JsonGenerator gen, SerializerProvider provider) throws IOException {
        Float value = (Float)object;
        if (IvyDefaultValues.isDefaultObject(value)) {
              // The text comes from Float's own string form, so a default 0 is written as
              // "0.0!DEFAULT"; reading back ignores everything before the marker anyway.
              gen.writeString(value.floatValue()+"!DEFAULT");
          }
          else {
            super.serialize(object, gen, provider);
          }
      }
  }

  public static class IvyFloatDeserializer extends NumberDeserializers.FloatDeserializer {
    final static IvyFloatDeserializer primitiveInstance = new IvyFloatDeserializer(Float.TYPE, Float.valueOf(0.0f));
    final static IvyFloatDeserializer wrapperInstance = new IvyFloatDeserializer(Float.class, null);
    public IvyFloatDeserializer(Class<Float> cls, Float nvl) {
      super(cls, nvl);
    }
    @Override
    public Float deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        if (jp.getCurrentToken() == JsonToken.VALUE_STRING) {
          String value = _parseString(jp, ctxt, NullsConstantProvider.nuller());
          if (value.endsWith("!DEFAULT")) {
              return IvyDefaultValues.DEFAULT_FLOAT;
          }
          // Float.valueOf also accepts text such as "NaN", "Infinity" or "1e3", and trims
          // surrounding whitespace first.
          return Float.valueOf(value);
        }
        return super.deserialize(jp, ctxt);
    }
  }

  public static class IvyDoubleSerializer extends NumberSerializers.DoubleSerializer {
      public IvyDoubleSerializer() { super(Double.class); }

      @SuppressWarnings("boxing")
    @Override
      public void serialize(Object object, JsonGenerator gen, SerializerProvider provider) throws IOException {
          Double value = (Double)object;
          if (IvyDefaultValues.isDefaultObject(value)) {
              // Same scheme as the float serializer, using Double's string form, e.g.
              // "0.0!DEFAULT".
              gen.writeString(value.doubleValue()+"!DEFAULT");
          }
          else {
            super.serialize(object, gen, provider);
          }
      }
  }

  public static class IvyDoubleDeserializer extends NumberDeserializers.DoubleDeserializer {
    final static IvyDoubleDeserializer primitiveInstance = new IvyDoubleDeserializer(Double.TYPE, Double.valueOf(0.0));
    final static IvyDoubleDeserializer wrapperInstance = new IvyDoubleDeserializer(Double.class, null);
    public IvyDoubleDeserializer(Class<Double> cls, Double nvl) {
      super(cls, nvl);
    }
    @Override
    public Double deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        if (jp.getCurrentToken() == JsonToken.VALUE_STRING) {
          String value = _parseString(jp, ctxt, NullsConstantProvider.nuller());
          if (value.endsWith("!DEFAULT")) {
              return IvyDefaultValues.DEFAULT_DOUBLE;
          }
          // Like Float.valueOf, Double.valueOf accepts "NaN", "Infinity" and exponent forms, and
          // throws NumberFormatException for other non-numeric text.
          return Double.valueOf(value);
        }
        return super.deserialize(jp, ctxt);
    }
    /**
     * As for Integer, type information is bypassed so the marker check still runs.
     */
    @Override
    public Double deserializeWithType(JsonParser jp, DeserializationContext ctxt, TypeDeserializer typeDeserializer) throws IOException
    {
      return deserialize(jp, ctxt);
    }
  }

  /**
   * The type parameter only types the constructor argument; one class serves both BigDecimal and
   * BigInteger.
   */
  public static class IvyBigNumberSerializer<T extends Number> extends NumberSerializer {
    public IvyBigNumberSerializer(Class<T> rawType) {
      super(rawType);
    }

    @Override
    public void serialize(Number number, JsonGenerator gen, SerializerProvider provider) throws IOException {
      if (IvyDefaultValues.isDefaultObject(number)) {
        // BigDecimal's toString may use exponent form such as "1E+3"; that does no harm, since
        // reading back only looks at the marker suffix.
        gen.writeString(number.toString()+"!DEFAULT");
      }
      else {
        super.serialize(number, gen, provider);
      }
    }
  }

  public static class IvyBigDecimalDeserializer extends NumberDeserializers.BigDecimalDeserializer {
    @Override
    public BigDecimal deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        // strings are parsed directly, including the default marker
        if (jp.getCurrentToken() == JsonToken.VALUE_STRING) {
          String value = _parseString(jp, ctxt, NullsConstantProvider.nuller());
          if (value.endsWith("!DEFAULT")) {
              return IvyDefaultValues.DEFAULT_BIG_DECIMAL;
          }
          // new BigDecimal keeps the scale of the text: "1.50" gets scale 2 and is not equal to
          // "1.5" under equals.
          return new BigDecimal(value);
        }
        return super.deserialize(jp, ctxt);
    }
  }

  public static class IvyBigIntegerDeserializer extends NumberDeserializers.BigIntegerDeserializer {
    @Override
    public BigInteger deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
      if (jp.getCurrentToken() == JsonToken.VALUE_STRING) {
        String value = _parseString(jp, ctxt, NullsConstantProvider.nuller());
        if (value.endsWith("!DEFAULT")) {
              return IvyDefaultValues.DEFAULT_BIG_INTEGER;
          }
          // new BigInteger accepts only an optional sign and decimal digits, so "1.0" throws
          // NumberFormatException.
          return new BigInteger(value);
      }
      return super.deserialize(jp, ctxt);
    }
  }

  public static class IvyNumberDeserializer extends NumberDeserializers.NumberDeserializer {
    /**
     * Jackson's NumberDeserializer is typed for Object, so passing through Object and a raw cast
     * is what lets installIn register it under Number.class.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static JsonDeserializer<Number> createNumberCompliant()
    {
      Object deserializer = new IvyNumberDeserializer();
      return (JsonDeserializer) deserializer;
    }

    @Override
    public Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException
    {
      // Unlike the typed deserializers, only marker strings are handled here; other strings fall
      // through to the base class, which chooses the Number type to build.
      if (jp.getCurrentToken() == JsonToken.VALUE_STRING) {
        String value = _parseString(jp, ctxt, NullsConstantProvider.nuller());
        if (value.endsWith("!DEFAULT")) {
              return IvyDefaultValues.DEFAULT_NUMBER;
          }
      }
      return super.deserialize(jp, ctxt);
    }

  }

  @SuppressWarnings("serial")
  public static class IvyBooleanSerializer extends BooleanSerializer {

    /**
     * forPrimitive is true for the boolean key and false for Boolean, as installIn passes it.
     */
    public IvyBooleanSerializer(boolean forPrimitive) {
      super(forPrimitive);
    }

    @SuppressWarnings("boxing")
    @Override
    public void serialize(Object value, JsonGenerator jgen,
            SerializerProvider provider) throws IOException
    {
      if (IvyDefaultValues.isDefaultObject(value)) {
        // A default Boolean is written as "true!DEFAULT" or "false!DEFAULT", depending on its
        // value.
        jgen.writeString(((Boolean)value).booleanValue()+"!DEFAULT");
      }
      else {
        super.serialize(value, jgen, provider);
      }
    }

  }

  public static class IvyBooleanDeserializer extends NumberDeserializers.BooleanDeserializer {
    /**
     * The primitive instance maps null to false; the wrapper instance keeps null.
     */
    final static IvyBooleanDeserializer primitiveInstance = new IvyBooleanDeserializer(Boolean.TYPE, Boolean.FALSE);
    final static IvyBooleanDeserializer wrapperInstance = new IvyBooleanDeserializer(Boolean.class, null);

    public IvyBooleanDeserializer(Class<Boolean> cls, Boolean nvl) {
      super(cls, nvl);
    }

    @Override
    public Boolean deserialize(JsonParser j, DeserializationContext ctxt) throws IOException {
        if (j.getCurrentToken() == JsonToken.VALUE_STRING) {
          String value = _parseString(j, ctxt, NullsConstantProvider.nuller());
          if (value.endsWith("!DEFAULT")) {
              return IvyDefaultValues.DEFAULT_BOOLEAN;
          }
          // Boolean.valueOf never throws. It gives true only for "true" in any letter case and
          // false for every other string, so "yes" or "1" read as false.
          return Boolean.valueOf(value);

        }

        return super.deserialize(j, ctxt);
    }

    /**
     * Type information is bypassed here as well, so marker strings are recognised with or without
     * type info.
     */
    @Override
    public Boolean deserializeWithType(JsonParser jp, DeserializationContext ctxt, TypeDeserializer typeDeserializer) throws IOException
    {
        return deserialize(jp, ctxt);
    }
  }

}
