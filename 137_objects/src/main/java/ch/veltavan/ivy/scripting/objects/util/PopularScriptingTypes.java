package ch.veltavan.ivy.scripting.objects.util;

import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.scripting.objects.File;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.objects.Tree;
import ch.veltavan.ivy.scripting.objects.Xml;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/**
 * list of often used type at composite scripting
 */
public class PopularScriptingTypes
{
  /**
   * Built once. Stream.toList returns an unmodifiable list.
   */
  private static final List<Class<?>> LOW_CODE = selectLowCodeTypes();

  private static List<Class<?>> add(Class<?>... popular)
  {
    return Arrays.stream(popular).toList();
  }

  /**
   * all composite types that are typically used
   */
  public static Stream<Class<?>> standard()
  {
    // Iteration order follows the HashMap in StandardScriptingTypes, not registration order.
    return StandardScriptingTypes.classes().stream();
  }

  /**
   * typical IN methods or variable types that are supported by the
   * Low-Code Tool.
   */
  public static Stream<Class<?>> lowCodeParams()
  {
    return LOW_CODE.stream();
  }

  /**
   * A subset of the standard types. Numbers appear only as Number, and Boolean is the one boxed
   * type kept.
   */
  private static List<Class<?>> selectLowCodeTypes()
  {
    return add(String.class, Number.class, Boolean.class,
            Date.class, DateTime.class, Time.class, Duration.class,
            ch.veltavan.ivy.scripting.objects.Record.class, Recordset.class,
            Tree.class, Binary.class, Xml.class, File.class);
  }
}
