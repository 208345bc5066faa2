/*
 * Holds shared generic type tokens for string maps, string lists and LocalTime, built from
 * anonymous TypeLiteral subclasses so their type arguments survive erasure when converters are
 * registered against them.
 */
package ch.veltavan.ivy.configuration.internal.converter;

import java.time.LocalTime;
import java.util.List;
import java.util.Map;

import org.apache.tamaya.TypeLiteral;

public class TypeLiteralConstants {
  public static final TypeLiteral<Map<String, String>> MAP_STRING_STRING = TypeLiteral.of(new TypeLiteral<Map<String, String>>() {}.getType());
  public static final TypeLiteral<List<String>> LIST = TypeLiteral.of(new TypeLiteral<List<String>>() {}.getType());
  public static final TypeLiteral<LocalTime> LOCAL_TIME = TypeLiteral.of(new TypeLiteral<LocalTime>() {}.getType());
}
