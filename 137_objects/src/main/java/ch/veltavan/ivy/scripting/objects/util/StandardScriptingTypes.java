/*
 * Registry of the types a script may name without a package, keyed by simple class name, which
 * MetaTypeNameParser checks before primitives and java.lang for any undotted name. Because the
 * keys are simple names, "Date", "File" and "List" mean the scripting object classes registered
 * here, not same-named JDK classes.
 */
package ch.veltavan.ivy.scripting.objects.util;

import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.scripting.objects.File;
import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.objects.Tree;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.objects.Xml;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class StandardScriptingTypes
{
  /**
   * Written only in the static block; the registered simple names are all distinct, so no entry
   * replaces another.
   */
  private static final Map<String, Class<?>> STANDARD_TYPES = new HashMap<>();
  static
  {
    addStandardType(String.class);
    addStandardType(Number.class);
    addStandardType(Date.class);
    addStandardType(DateTime.class);
    addStandardType(Time.class);
    addStandardType(Duration.class);
    addStandardType(ch.veltavan.ivy.scripting.objects.Record.class);
    addStandardType(Recordset.class);
    addStandardType(Tree.class);
    addStandardType(Binary.class);
    addStandardType(Xml.class);
    addStandardType(List.class);
    addStandardType(Tuple.class);
    addStandardType(File.class);
    addStandardType(CompositeObject.class);
    addStandardType(BusinessDuration.class);

    addStandardType(Object.class);
    addStandardType(Boolean.class);
    addStandardType(Byte.class);
    addStandardType(Character.class);
    addStandardType(Short.class);
    addStandardType(Integer.class);
    addStandardType(Long.class);
    addStandardType(Float.class);
    addStandardType(Double.class);
    addStandardType(BigInteger.class);
    addStandardType(BigDecimal.class);
    addStandardType(Class.class);
    addStandardType(Error.class);
    addStandardType(Exception.class);
    addStandardType(Math.class);
    addStandardType(Throwable.class);
    addStandardType(System.class);
  }

  private static void addStandardType(Class<?> type)
  {
    // A later class with the same simple name would overwrite the earlier entry.
    STANDARD_TYPES.put(type.getSimpleName(), type);
  }

  public static Class<?> get(String type)
  {
    // Lookup is exact and case-sensitive; unknown names and primitive keywords such as "int" give
    // null.
    return STANDARD_TYPES.get(type);
  }
  public static Collection<Class<?>> classes()
  {
    // A live view of the map's values in unspecified HashMap order; PopularScriptingTypes.standard
    // streams it.
    return STANDARD_TYPES.values();
  }
}
