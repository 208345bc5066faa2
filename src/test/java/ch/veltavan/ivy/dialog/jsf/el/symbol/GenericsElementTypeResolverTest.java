/*
 * Checks that resolving the element type of a value type whose class cannot be found, as a
 * Collection, falls back to the Object signature instead of failing.
 */
package ch.veltavan.ivy.dialog.jsf.el.symbol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.jst.jsf.common.internal.types.ValueType;
import org.junit.jupiter.api.Test;

class GenericsElementTypeResolverTest
{
  @Test
  void unresolvableValueTypeFallsBackToObject()
  {
    ValueType valueType = new ValueType("Lcom.example.Missing;", null, null, null);

    String elementType = GenericsElementTypeResolver.resolve(valueType, "Ljava.util.Collection;", null);

    assertEquals("Ljava.lang.Object;", elementType);
  }
}
