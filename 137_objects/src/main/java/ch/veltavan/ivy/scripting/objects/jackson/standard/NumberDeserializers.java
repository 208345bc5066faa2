/*
 * Provides Jackson number and boolean deserializers as classes that can be subclassed. The byte,
 * short, float, double, BigDecimal, BigInteger and Number classes add nothing to the Jackson
 * classes they extend. The long, int and boolean classes extend a private base that keeps the
 * value to return for JSON null. That base also reports whether the class given to the constructor
 * is primitive, and deserialize uses this to choose between Jackson's primitive and wrapper
 * parsing. For example, Long.TYPE selects the primitive path and Long.class the wrapper path.
 */
package ch.veltavan.ivy.scripting.objects.jackson.standard;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;

import java.io.IOException;

/**
 * The number and boolean deserializers of Jackson in a form that can be extended: those that
 * Jackson declares final (long, integer, boolean) are re-implemented on Jackson's base class, the
 * others are Jackson's own.
 */
public final class NumberDeserializers
{
  /**
   * Holds only nested classes, so no instance is ever created.
   */
  private NumberDeserializers()
  {
  }

  public static class ByteDeserializer extends com.fasterxml.jackson.databind.deser.std.NumberDeserializers.ByteDeserializer
  {
    private static final long serialVersionUID = 1L;

    /**
     * Passes the handled class and the null value straight to Jackson's constructor; the other
     * constructors below that take two arguments do the same.
     */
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

  /**
   * Has only the implicit constructor, so unlike the classes above it takes neither a class nor a
   * null value.
   */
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
   * Base of the re-implemented deserializers: JSON null gives the null value given to the
   * constructor (e.g. 0 for a primitive, null for a wrapper).
   */
  private abstract static class PrimitiveOrWrapper<T> extends StdScalarDeserializer<T>
  {
    private static final long serialVersionUID = 1L;
    /**
     * Transient, so Java serialization skips it; a deserializer restored that way holds null here.
     */
    private final transient T nullValue;

    protected PrimitiveOrWrapper(Class<T> cls, T nullValue)
    {
      super(cls);
      this.nullValue = nullValue;
    }

    protected boolean isPrimitive()
    {
      // Reads the class passed to the constructor: Long.TYPE or Integer.TYPE gives true,
      // Long.class or Integer.class gives false.
      return handledType().isPrimitive();
    }

    @Override
    public T getNullValue(DeserializationContext ctxt)
    {
      // Ignores the context and returns the constructor's value, e.g. 0L when built for the
      // primitive long.
      return nullValue;
    }
  }

  /**
   * Reads a long (or its wrapper).
   */
  public static class LongDeserializer extends PrimitiveOrWrapper<Long>
  {
    private static final long serialVersionUID = 1L;

    public LongDeserializer(Class<Long> cls, Long nvl)
    {
      super(cls, nvl);
    }

    @Override
    public Long deserialize(JsonParser p, DeserializationContext ctxt) throws IOException
    {
      // The primitive branch returns the long from Jackson's primitive parsing boxed, while the
      // other branch parses with Long.class as the target type.
      if (isPrimitive())
      {
        return _parseLongPrimitive(p, ctxt);
      }
      return _parseLong(p, ctxt, Long.class);
    }
  }

  /**
   * Reads an int (or its wrapper).
   */
  public static class IntegerDeserializer extends PrimitiveOrWrapper<Integer>
  {
    private static final long serialVersionUID = 1L;

    public IntegerDeserializer(Class<Integer> cls, Integer nvl)
    {
      super(cls, nvl);
    }

    @Override
    public Integer deserialize(JsonParser p, DeserializationContext ctxt) throws IOException
    {
      // Same split as for long, on Integer.TYPE versus Integer.class.
      if (isPrimitive())
      {
        return _parseIntPrimitive(p, ctxt);
      }
      return _parseInteger(p, ctxt, Integer.class);
    }
  }

  /**
   * Reads a boolean (or its wrapper).
   */
  public static class BooleanDeserializer extends PrimitiveOrWrapper<Boolean>
  {
    private static final long serialVersionUID = 1L;

    public BooleanDeserializer(Class<Boolean> cls, Boolean nvl)
    {
      super(cls, nvl);
    }

    @Override
    public Boolean deserialize(JsonParser p, DeserializationContext ctxt) throws IOException
    {
      // Same split as for long, on Boolean.TYPE versus Boolean.class.
      if (isPrimitive())
      {
        return _parseBooleanPrimitive(p, ctxt);
      }
      return _parseBoolean(p, ctxt, Boolean.class);
    }
  }
}
