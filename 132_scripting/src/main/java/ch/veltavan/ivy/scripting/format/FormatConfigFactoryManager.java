package ch.veltavan.ivy.scripting.format;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.log.Logger;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static registry of format factories, type mappings, preview values and example patterns. It is
 * filled only in the static block and only read afterwards, so plain HashMaps are shared.
 */
public class FormatConfigFactoryManager
{
  private static final Logger LOGGER = Logger.getClassLogger(FormatConfigFactoryManager.class);
  
  private static final Map<Class<?>, IFormatConfigFactory<?>> formats = new HashMap<>();
  /**
   * Maps related types onto a registered key, e.g. java.util.Date and Timestamp both resolve to
   * DateTime.
   */
  private static final Map<Class<?>, Class<?>> classes = new HashMap<>();
  /**
   * Only Number, String and Boolean have fixed preview values; other types are built by
   * getPreviewObject through their no-arg constructor.
   */
  private static final Map<Class<?>, Object> previewObjects = new HashMap<>();
  private static final Map<Class<?>, String[]> exampleFormatPatterns;

  static
  {
    formats.put(Date.class, IFormatConfigFactory.DATE);
    classes.put(Date.class, Date.class);
    // java.sql.Date and java.sql.Time subclass java.util.Date but have their own entries, so the
    // superclass walk stops at them before reaching the DateTime mapping.
    classes.put(java.sql.Date.class, Date.class);

    formats.put(DateTime.class, IFormatConfigFactory.DATE_TIME);
    classes.put(DateTime.class, DateTime.class);
    classes.put(java.util.Date.class, DateTime.class);
    classes.put(Timestamp.class, DateTime.class);

    formats.put(Time.class, IFormatConfigFactory.TIME);
    classes.put(Time.class, Time.class);
    classes.put(java.sql.Time.class, Time.class);

    formats.put(Number.class, IFormatConfigFactory.NUMBER);
    classes.put(Number.class, Number.class);
    // The Float exercises grouping and fraction digits, e.g. "#,##0.00" shows 12,345.68 in an
    // English locale.
    previewObjects.put(Number.class, 12345.679f);

    formats.put(String.class, IFormatConfigFactory.STRING);
    classes.put(String.class, String.class);
    previewObjects.put(String.class, "string");

    formats.put(Boolean.class, IFormatConfigFactory.BOOLEAN);
    classes.put(Boolean.class, Boolean.class);
    previewObjects.put(Boolean.class, Boolean.TRUE);

    // The capacity 3 is only a sizing hint; four entries are stored and the map grows.
    exampleFormatPatterns = new HashMap<>(3);
    exampleFormatPatterns.put(Date.class, new String[] { "d.M.yy", "dd.MM.yy", "dd.MM.yyyy",
        "dd. MMM yyyy", "dd. MMMM yyyy", "EE dd. MMMM yyyy", "EEEE dd. MMMM yyyy", "EE, 'Week' w", "D. 'Day in' yyyy" });
    exampleFormatPatterns.put(DateTime.class, new String[] { "d.M.yy h:m", "dd.MM.yy HH:mm", "dd.MM.yyyy HH:mm",
        "dd. MMM yyyy HH:mm:ss", "dd. MMMM yyyy HH:mm:ss", "EE dd. MMMM yyyy HH:mm:ss", "EEEE dd. MMMM yyyy, HH:mm:ss" });
    exampleFormatPatterns.put(Time.class, new String[] { "H:m", "HH:mm", "H:m:s", "HH:mm:ss", "HH:mm:ss:SSS" });
    exampleFormatPatterns.put(Number.class, new String[] {
            "0", "0.00", "#,###",
            "#,##0", "#,##0.00", "#,###.00",
            "0%", "0.00%",
            "0\u2030", "0.00\u2030",
            "#,##0.00 \u00A4", "#,##0.00 \u00A4\u00A4" });
  }

  /**
   * Returns the {@link IFormatConfigFactory} for a given data type.
   *
   * @param formatClass The type to get the format config factory for
   * @return the format config factory
   */
  public static IFormatConfigFactory<?> getFormatConfigFactory(Class<?> formatClass)
  {
    if (formatClass != null)
    {
      // This is an exact lookup, unlike getFormatClass, so a subclass such as Integer gets null
      // here.
      return formats.get(formatClass);
    }
    return null;
  }

  /**
   * Returns the {@link Class} with the same registered format as a given class. The given class and its superclasses
   * are searched for a registration. Returns null if neither formatClass nor any of its superclasses is registered.
   *
   * @param formatClass The class of the format
   * @return the registered format class
   */
  public static Class<?> getFormatClass(Class<?> formatClass)
  {
    // Walks the superclass chain only. Interfaces have no superclass, so an unregistered interface
    // type returns null.
    while (formatClass != null)
    {
      if (classes.containsKey(formatClass))
      {
        return classes.get(formatClass);
      }
      formatClass = formatClass.getSuperclass();
    }
    return null;
  }

  /**
   * Returns a list of all registered format factory classes.
   *
   * @return an unmodifiable list of all registered type classes. The ordering of the list is arbitrary.
   */
  public static List<Class<?>> getFormatClasses()
  {
    return Collections.unmodifiableList(new ArrayList<Class<?>>(formats.keySet()));
  }

  /**
   * Creates a format preview be formatting an example value for the data type specified by formatClass using the
   * configuration defined in formatConfiguration and the {@link Locale} defined by locale. If no format is registered
   * for formatClass, an empty string is returned. If formatting throws an exception, its message is returned.
   *
   * @param formatClass {@link Class} of the type to create the format preview for
   * @param formatConfiguration {@link Anything} containing confguration data for the format to be used
   * @param locale {@link Locale} to be passed to the formatter
   * @param scriptContext {@link IIvyScriptContext} to be passed to the formatter (only required if a script formatter
   * is used)
   * @param scriptEngine {@link IIvyScriptEngine} to be passed to the formatter (only required if a script formatter is
   * used)
   * @return the format preview or an error message
   */
  public static String createFormatPreview(Class<?> formatClass, Anything formatConfiguration, Locale locale,
          IIvyScriptContext scriptContext, IIvyScriptEngine scriptEngine)
  {
    IFormatConfigFactory<?> factory = getFormatConfigFactory(formatClass);
    if (factory != null)
    {
      // A factory may return null, and that also yields an empty preview.
      FormatConfig formatConfig = factory.getFormatConfig(formatConfiguration);
      if (formatConfig != null)
      {
        return createFormatPreview(formatConfig, formatClass, locale, scriptContext, scriptEngine);
      }
    }
    return "";
  }

  /**
   * Creates a format preview be formatting an example value for the data type specified by formatClass using the format
   * defined by formartConfig and the {@link Locale} defined by locale.
   *
   * @param formatConfig {@link FormatConfig} to be used to format the object
   * @param formatClass {@link Class} of the type to create the format preview for
   * @param locale {@link Locale} to be passed to the formatter
   * @param scriptContext {@link IIvyScriptContext} to be passed to the formatter (only required if a script formatter
   * is used)
   * @param scriptEngine {@link IIvyScriptEngine} to be passed to the formatter (only required if a script formatter is
   * used)
   * @return the format preview or an error message
   */
  public static String createFormatPreview(FormatConfig formatConfig, Class<?> formatClass, Locale locale,
      IIvyScriptContext scriptContext, IIvyScriptEngine scriptEngine)
  {
    // Only formatting is guarded below. If creating the formatter throws, for instance on an
    // invalid pattern, the exception propagates from this line. Script formatters get context and
    // engine here, which may be null when no script is configured.
    IFormatter formatter = formatConfig.getFormatter(locale);
    if (formatter instanceof IScriptFormatter)
    {
      ((IScriptFormatter) formatter).setup(scriptContext, scriptEngine);
    }
    // Any formatting exception is logged, and its message becomes the preview, so the result can
    // be null.
    try
    {
      return formatter.format(getPreviewObject(formatClass));
    }
    catch (Exception e)	
    {

      FormatConfigFactoryManager.LOGGER.warn("Could not create format preview, check format configuration.", e);
      return e.getMessage();
    }
  }

  private static Object getPreviewObject(Class<?> formatClass)
  {
    // When construction fails, the fallback text is handed to the formatter instead. A date
    // formatter may then throw, which the caller catches.
    Object previewObject = FormatConfigFactoryManager.previewObjects.get(formatClass);
    if (previewObject != null)
    {
      return previewObject;
    }
    try
    {
      return formatClass.getDeclaredConstructor().newInstance();
    }
    catch (Exception e)
    {
      return "No preview object available";
    }
  }

  /**
   * Returns a list of example formats patterns that are valid for the data type specified by formatClass. If there are
   * no exmple format patterns for formatClass or if formatClass is not registered then an empty list will be returned.
   * 
   * @param formatClass
   * @return A list of example formats
   */
  public static List<String> getExampleFormatPatterns(Class<?> formatClass) 
  {	  
	  // List.of copies into an immutable list, so callers cannot alter the stored examples.
	  String[] array = exampleFormatPatterns.get(formatClass);
	  if (array == null)
	  {
		  return List.of();
	  }	  
	  return List.of(array);
  }
  
  /**
   * Creates a format preview be formatting an example value of type specified by formatClass using format defined by
   * pattern. If formatClass is not registered then an empty string will be returned.
   * 
   * @param formatClass The {@link Class} of the value to be formatted
   * @param pattern The pattern to apply
   * @param locale The {@link Locale} used for teh formatting
   * @return The preview string, or empty string
   */
  public static String createFormatPreview(Class<?> formatClass, String pattern, Locale locale)
  {
    IFormatConfigFactory<?> factory = getFormatConfigFactory(formatClass);
    if (factory != null)
    {
      // Registered factories are constructor references, so the config is never null here, and
      // FormatConfig turns the null Anything into an empty one. Unlike the config-based overload,
      // formatter exceptions are not caught.
      return factory.getFormatConfig(null).getFormatter(pattern, locale).format(getPreviewObject(formatClass));
    }
    return "";
  }
  
}
