package ch.veltavan.ivy.dialog.jsf.config.validation.el.impl;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.TypeRepository;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Types and values of EL number literals: an integer literal is a Long, or a BigInteger when it
 * does not fit; a floating point literal is a Double, or a BigDecimal when it does not fit.
 */
class TypeParser
{
  private final TypeRepository types;

  TypeParser(TypeRepository types)
  {
    this.types = types;
  }

  ElType parseInteger(String image)
  {
    return parseIntegerValue(image) instanceof Long ? types.longRef() : types.bigInteger();
  }

  ElType parseFloat(String image)
  {
    return parseFloatValue(image) instanceof Double ? types.doubleRef() : types.bigDecimal();
  }

  static Number parseIntegerValue(String image)
  {
    var value = new BigInteger(image);
    if (value.bitLength() < Long.SIZE)
    {
      return value.longValue();
    }
    return value;
  }

  static Number parseFloatValue(String image)
  {
    var value = Double.valueOf(image);
    if (value.isInfinite())
    {
      return new BigDecimal(image);
    }
    return value;
  }
}
