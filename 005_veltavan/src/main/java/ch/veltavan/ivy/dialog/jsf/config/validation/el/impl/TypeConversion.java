package ch.veltavan.ivy.dialog.jsf.config.validation.el.impl;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.TypeRepository;

/**
 * Numeric coercion of EL arithmetic: the result type of an operation on two operands.
 */
class TypeConversion
{
  private final ElType type;
  private final TypeRepository types;

  TypeConversion(ElType type)
  {
    this.type = type;
    this.types = type.types();
  }

  /**
   * Numbers and their primitives; null too, as EL takes it as 0.
   */
  boolean isNumeric()
  {
    return type.equals(types._null()) || types.number().isAssignableFrom(type);
  }

  /**
   * As EL coerces the operands of + - * : a BigDecimal on either side gives BigDecimal; a floating
   * point type gives Double, or BigDecimal together with a BigInteger; a BigInteger gives
   * BigInteger; anything else Long.
   */
  ElType combineWith(ElType other)
  {
    if (is(type, types.bigDecimal()) || is(other, types.bigDecimal()))
    {
      return types.bigDecimal();
    }
    if (isFloatingPoint(type) || isFloatingPoint(other))
    {
      if (is(type, types.bigInteger()) || is(other, types.bigInteger()))
      {
        return types.bigDecimal();
      }
      return types.doubleRef();
    }
    if (is(type, types.bigInteger()) || is(other, types.bigInteger()))
    {
      return types.bigInteger();
    }
    return types.longRef();
  }

  private boolean isFloatingPoint(ElType t)
  {
    return is(t, types.doubleRef()) || is(t, types.floatRef());
  }

  private boolean is(ElType t, ElType expected)
  {
    return t != null && expected.isAssignableFrom(t) && t.isAssignableFrom(expected);
  }
}
