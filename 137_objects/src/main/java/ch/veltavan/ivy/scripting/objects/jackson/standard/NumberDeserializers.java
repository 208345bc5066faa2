package ch.veltavan.ivy.scripting.objects.jackson.standard;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;

import java.io.IOException;

/**
 * The number and boolean deserializers of Jackson in a form that can be extended: those that
 * Jackson declares final (long, integer, boolean) are re-implemented on Jackson's base class, the
 * others are Jackson's own.
 */
public final class NumberDeserializers
{
  private NumberDeserializers()
  {
  }

  public static class ByteDeserializer extends com.fasterxml.jackson.databind.deser.std.NumberDeserializers.ByteDeserializer
  {
    private static final long serialVersionUID = 1L;

    public ByteDeserializer(Class<Byte> cls, Byte nvl)
    {
      super(cls, nvl);
    }
  }

  public static class ShortDeserializer extends com.fasterxml.jackson.databind.deser.std.NumberDeserializers.ShortDeserializer
  {
    private static final long serialVersionUID = 1L;

    public ShortDeserializer(Class<Short> cls, Short nvl)
    {
      super(cls, nvl);
    }
  }

  public static class FloatDeserializer extends com.fasterxml.jackson.databind.deser.std.NumberDeserializers.FloatDeserializer
  {
    private static final long serialVersionUID = 1L;

    public FloatDeserializer(Class<Float> cls, Float nvl)
    {
      super(cls, nvl);
    }
  }

  public static class DoubleDeserializer extends com.fasterxml.jackson.databind.deser.std.NumberDeserializers.DoubleDeserializer
  {
    private static final long serialVersionUID = 1L;

    public DoubleDeserializer(Class<Double> cls, Double nvl)
    {
      super(cls, nvl);
    }
  }

  public static class BigDecimalDeserializer extends com.fasterxml.jackson.databind.deser.std.NumberDeserializers.BigDecimalDeserializer
  {
    private static final long serialVersionUID = 1L;
  }

  public static class BigIntegerDeserializer extends com.fasterxml.jackson.databind.deser.std.NumberDeserializers.BigIntegerDeserializer
  {
    private static final long serialVersionUID = 1L;
  }

  public static class NumberDeserializer extends com.fasterxml.jackson.databind.deser.std.NumberDeserializers.NumberDeserializer
  {
    private static final long serialVersionUID = 1L;
  }

  /**
   * Reads a long (or its wrapper); JSON null gives the null value given to the constructor.
   */
  public static class LongDeserializer extends com.fasterxml.jackson.databind.deser.std.NumberDeserializers.PrimitiveOrWrapperDeserializer<Long>
  {
    private static final long serialVersionUID = 1L;

    public LongDeserializer(Class<Long> cls, Long nvl)
    {
      super(cls, nvl, 0L);
    }

    @Override
    public Long deserialize(JsonParser p, DeserializationContext ctxt) throws IOException
    {
      if (_primitive)
      {
        return _parseLongPrimitive(p, ctxt);
      }
      return _parseLong(p, ctxt, Long.class);
    }
  }

  /**
   * Reads an int (or its wrapper); JSON null gives the null value given to the constructor.
   */
  public static class IntegerDeserializer extends com.fasterxml.jackson.databind.deser.std.NumberDeserializers.PrimitiveOrWrapperDeserializer<Integer>
  {
    private static final long serialVersionUID = 1L;

    public IntegerDeserializer(Class<Integer> cls, Integer nvl)
    {
      super(cls, nvl, 0);
    }

    @Override
    public Integer deserialize(JsonParser p, DeserializationContext ctxt) throws IOException
    {
      if (_primitive)
      {
        return _parseIntPrimitive(p, ctxt);
      }
      return _parseInteger(p, ctxt, Integer.class);
    }
  }

  /**
   * Reads a boolean (or its wrapper); JSON null gives the null value given to the constructor.
   */
  public static class BooleanDeserializer extends com.fasterxml.jackson.databind.deser.std.NumberDeserializers.PrimitiveOrWrapperDeserializer<Boolean>
  {
    private static final long serialVersionUID = 1L;

    public BooleanDeserializer(Class<Boolean> cls, Boolean nvl)
    {
      super(cls, nvl, Boolean.FALSE);
    }

    @Override
    public Boolean deserialize(JsonParser p, DeserializationContext ctxt) throws IOException
    {
      if (_primitive)
      {
        return _parseBooleanPrimitive(p, ctxt);
      }
      return _parseBoolean(p, ctxt, Boolean.class);
    }
  }
}
