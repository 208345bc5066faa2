/*
 * Copies a map of request parameters into a data object, converting text values to the types of
 * the object's fields. The static entry points build a filler from the request's script engine,
 * formatting locale and process runtime log. fillObject then removes reserved keys, escapes
 * macros, merges the keys with ParameterMapMerger and walks the result in fillObjectInternal. Each
 * entry is matched to a field by name, dispatched by field type and value shape, and parsed by the
 * convertStringTo* methods; nested maps and dotted paths are filled recursively into auto-created
 * field values. Failures go through logError, which either logs and continues or throws, depending
 * on the OnError mode fixed at construction.
 */
package ch.veltavan.ivy.bpm.exec.restricted.parameter.map;

import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.java.IvyScriptEngineProvider;
import ch.veltavan.ivy.macro.MacroUtil;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.ProjectRequest;
import ch.veltavan.ivy.request.ReservedRequestParameter;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptFieldNotFoundException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptInitializationException;
import ch.veltavan.ivy.scripting.format.DefaultFormatUtil;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.File;
import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.objects.Xml;
import ch.veltavan.ivy.scripting.objects.util.IvyInvalidValues;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IJavaListClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.log.Logger;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.DateParser;
import org.apache.commons.lang3.time.FastDateFormat;

public class ParameterMapToObjectFiller
{
  /**
   * Decides what logError does with a conversion or assignment failure: FAIL turns it into a
   * RuntimeException that ends the fill, and LOG writes it to the runtime log so the fill goes on
   * with the next parameter.
   */
  public static enum OnError
  {
    FAIL,
    LOG
  }

  /**
   * Uses LOG mode, so a bad parameter value is only logged and the remaining fields are still
   * filled.
   */
  public static void mapRequestParametersToData(IProcessRequest request, Object dataToMapTo)
  {
    mapRequestParametersToData(request, dataToMapTo, OnError.LOG);
  }

  public static void mapRequestParametersToData(IProcessRequest request, Object dataToMapTo, OnError onError)
  {
    Map<String, Object> parameters = request.getParameters();
    // With no parameters, no script engine is looked up and no filler is built, so the target is
    // left untouched.
    if (!parameters.isEmpty())
    {
      ParameterMapToObjectFiller filler = createInstanceFor(request, onError);
      filler.fillObject(dataToMapTo, parameters);
    }
  }

  /**
   * The request supplies the script engine through its project model, the locale that all parsers
   * use, and the process runtime log that receives every message.
   */
  private static ParameterMapToObjectFiller createInstanceFor(IProcessRequest request, OnError onError)
  {
    IIvyScriptEngine engine = IvyScriptEngineProvider.of(request.projectModel());
    return new ParameterMapToObjectFiller(engine,
            request.getFormattingLocale(),
            request.project().getRuntimeLog(RuntimeLogCategory.PROCESS),
            request,
            onError);
  }

  /**
   * Suffix of a checkbox companion key; isCheckboxHiddenFieldParameter uses it to keep such keys
   * out of the "Field not found" log.
   */
  private static final String CB_HIDDEN_FIELD_SUFFIX = "_cb";

  private final Logger runtimeLog;

  private final IIvyScriptClassRepository repository;

  /**
   * Locale passed to every number, date, date-time and time parser below, so the same text can
   * parse differently per request.
   */
  private final Locale language;

  /**
   * Class handles are fetched once here so that fillObjectInternal can pick a branch by comparing
   * field types with equals.
   */
  private final IIvyClass<?> booleanClass;

  private final IIvyClass<Recordset> recordsetClass;

  private final IIvyClass<ch.veltavan.ivy.scripting.objects.Record> recordClass;

  private final IJavaListClass<?, Object> objectListClass;

  private final ProjectRequest request;

  private final OnError onError;

  /**
   * Resolves the class repository once and caches the Boolean, Recordset, Record and Object-list
   * classes that the dispatch compares against.
   */
  public ParameterMapToObjectFiller(IIvyScriptEngine scriptEngine, Locale language, Logger runtimeLog, ProjectRequest request, OnError onError)
  {
    this.language = language;
    this.runtimeLog = runtimeLog;
    this.request = request;
    this.repository = scriptEngine.getClassRepository().getThreadLocalClassRepository();

    this.recordsetClass = repository.getRecordsetClass();
    this.recordClass = repository.getRecordClass();
    this.objectListClass = repository.getObjectClass().getListClass();
    this.booleanClass = repository.getBooleanClass();
    this.onError = onError;
  }

  /**
   * List and Map targets get the raw parameters and return early, so for them reserved keys are
   * not removed and macros are not escaped. For any other object the steps run in this order:
   * reserved keys go first so they never reach a field, escaping works on the caller's map in
   * place, and only then are keys merged. The given object itself is filled and returned.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  public Object fillObject(Object objectToFill, Map<String, Object> parameters)
  {
    if (objectToFill instanceof List)
    {
      setupResultList(parameters, (List<String>) objectToFill);
      return objectToFill;
    }
    if (objectToFill instanceof Map)
    {
      setupResultMap(parameters, (Map) objectToFill);
      return objectToFill;
    }

    removeReservedKeyWords(parameters);
    preventXssAttack(parameters);

    // Only the map returned by the merger is walked; the cleaned and escaped map is its input.
    Map<String, Object> mergedParameters = new ParameterMapMerger(runtimeLog).mergeParameters(parameters);

    fillObjectInternal(mergedParameters, objectToFill);
    return objectToFill;
  }

  /**
   * Escapes macros in String values, in String array values and, recursively,
   * in nested map values.
   *
   * @param parameters
   */
  @SuppressWarnings("unchecked")
  private static void preventXssAttack(Map<String, Object> parameters)
  {
    // Values are replaced through the entry, and array elements inside the same array, so the
    // caller's map and arrays hold the escaped text afterwards.
    for (Entry<String, Object> entry : parameters.entrySet())
    {
      Object value = entry.getValue();
      if (value instanceof String)
      {
        entry.setValue(MacroUtil.escapeMacros((String) value));
      }
      else if (value instanceof String[])
      {
        String[] values = (String[]) value;
        for (int i = 0; i < values.length; i++)
        {
          values[i] = MacroUtil.escapeMacros(values[i]);
        }
      }
      else if (value instanceof Map)
      {
        preventXssAttack((Map<String, Object>)value);
      }
    }
  }

  /**
   * Builds a recordset from a collection of column-name maps; a null collection gives an empty
   * recordset instead of null.
   */
  private Recordset convertToRecordset(Collection<Map<String, Object>> values)
  {
    if (values == null)
    {
      return new Recordset();
    }

    // First pass collects the union of all keys in first-seen order as columns; e.g. [{a,b},{b,c}]
    // gives columns a, b, c, and the contains check keeps each column once.
    List<String> keys = List.create(String.class);
    for (Map<String, Object> recordMap : values)
    {
      if (recordMap != null)
      {
        for (String key : recordMap.keySet())
        {
          if (!keys.contains(key))
          { // field not in list
            keys.add(key);
          }
        }
      }
    }
    Recordset recordset = new Recordset(keys);
    // Second pass adds one record per element, so the row count equals the collection size; a null
    // map becomes an empty record rather than being skipped.
    for (Map<String, Object> recordMap : values)
    {
      ch.veltavan.ivy.scripting.objects.Record record = new ch.veltavan.ivy.scripting.objects.Record();
      if (recordMap != null)
      {
        for (Map.Entry<String, Object> entry : recordMap.entrySet())
        {
          String key = entry.getKey();
          addRecordValue(record, key, entry.getValue());
        }
      }
      recordset.add(record);
    }

    return recordset;
  }

  /**
   * A null map yields an empty Record, never null, so setRecordAttribute stores an empty record
   * when the parameter value is null.
   */
  private ch.veltavan.ivy.scripting.objects.Record convertToRecord(Map<String, Object> recordMap)
  {
    ch.veltavan.ivy.scripting.objects.Record record = new ch.veltavan.ivy.scripting.objects.Record();
    if (recordMap != null)
    {
      for (Map.Entry<String, Object> entry : recordMap.entrySet())
      {
        String key = entry.getKey();
        addRecordValue(record, key, entry.getValue());
      }
      return record;
    }
    return record;
  }

  /**
   * Multi-valued entries keep only their first value: the first iterated element of a collection
   * or element 0 of a String array, so ["1","2"] stores "1". No type conversion is done; values
   * are stored as given.
   */
  @SuppressWarnings("rawtypes")
  private void addRecordValue(ch.veltavan.ivy.scripting.objects.Record record, String key, Object value)
  {
    if (value instanceof Collection)
    {
      record.putField(key, ((Collection)value).iterator().next());
    }
    else if (value instanceof String[])
    {
      record.putField(key, ((String[]) value)[0]);
    }
    else
    {
      record.putField(key, value);
    }
  }

  /**
   * A null type falls back to the Object list class. null entries are kept as null, Strings are
   * converted to the member type, and String arrays are flattened element by element, so ["1","2"]
   * followed by "3" gives three members; values of any other type are dropped. A null or exhausted
   * iterator gives a new empty list.
   */
  private Object convertToList(Iterator<Object> values, IJavaListClass<?, ?> type)
          throws Exception
  {
    if (type == null)
    {
      type = this.objectListClass;
    }
    if (values != null && values.hasNext())
    {
      @SuppressWarnings("unchecked")
      List<Object> list = (List<Object>) type.newInstance();
      IIvyClass<?> memberType = type.getMemberClass();

      while (values.hasNext())
      {
        Object data = values.next();
        if (data == null)
        {
          list.add(null);
        }
        else if (data instanceof String)
        {
          list.add(convertFromString((String) data, memberType));
        }
        else if (data instanceof String[])
        {
          for (String element : (String[]) data)
          {
            list.add(convertFromString(element, memberType));
          }
        }
      }
      return list;
    }
    else
    {
      return type.newInstance();
    }
  }

  /**
   * The first matching class in this order decides the parser; String and Object targets receive
   * the text unchanged. An unsupported type is warned about and yields null, which the caller then
   * assigns.
   */
  private Object convertFromString(String data, IIvyClass<?> type)
          throws Exception
  {
    if (type.equals(repository.getStringClass()) || type.equals(repository.getObjectClass()))
    {
      return data;
    }
    if (type.equals(repository.getTimeClass()))
    {
      return convertStringToTime(data);
    }
    if (repository.isIvyNumberType(type))
    {
      return convertStringToNumber(data);
    }
    else if (type.equals(repository.getBooleanClass()))
    {
      return convertStringToBoolean(data);
    }
    else if (type.equals(repository.getFileClass()))
    {
      return convertStringToFile(data);
    }
    else if (type.equals(repository.getDateClass()))
    {
      return convertStringToDate(data);
    }
    else if (type.equals(repository.getDateTimeClass()))
    {
      return convertStringToDateTime(data);
    }
    else if (type.equals(repository.getXmlClass()))
    {
      return convertStringToXml(data);
    }
    else if (type instanceof IJavaListClass)
    {
      return convertStringToList(data, type);
    }
    runtimeLog.warn("Mapping of type '" + type + "' from String not supported");
    return null;
  }

  /**
   * Blank text gives null rather than an empty list. Otherwise the whole text is converted as one
   * value of the member type without splitting, so "5" for a number list becomes the one-element
   * list [5].
   */
  private List<Object> convertStringToList(String data, IIvyClass<?> type) throws Exception {
    if (StringUtils.isBlank(data)) {
      return null;
    }
    IIvyClass<?> memberType = ((IJavaListClass<?, ?>) type).getMemberClass();
    Object value = convertFromString(data, memberType);
    List<Object> list = List.create();
    list.add(value);
    return list;
  }

  /**
   * Blank text gives null; text that the Xml constructor rejects is reported through logError and,
   * in LOG mode, also gives null.
   */
  private Xml convertStringToXml(String data)
  {
    if (StringUtils.isBlank(data))
    {
      return null;
    }
    try
    {
      return new Xml(data);
    }
    catch (Exception ex)
    {
      logError("Could not convert string '" + data + "' to an Xml type.", ex);
    }
    return null;
  }

  /**
   * Parsers are tried until one succeeds: the locale's default date-time format, then DateFormat
   * date-time styles, then date-only styles, then IsoDateScanner. Only the scanner's exception is
   * logged; the others are swallowed. Unparsable text returns IvyInvalidValues.INVALID_DATE_TIME
   * instead of null, so a blank value and a bad one stay distinguishable.
   */
  private DateTime convertStringToDateTime(String data)
  {
    if (StringUtils.isBlank(data))
    {
      return null;
    }

    try
    {
      return toIvyDateTime(DefaultFormatUtil.getDefaultDateTimeFormat(this.language).parse(data));
    }
    catch (Exception _ex)
    {
      // Styles run from 3 (SHORT) down to 0 (FULL); the outer loop is the time style, so 16
      // combinations are tried starting with SHORT date and SHORT time.
      for (int timeStyle = 3; timeStyle >= 0; timeStyle--)
      {
        for (int dateStyle = 3; dateStyle >= 0; dateStyle--)
        {
          try
          {
            DateFormat df = DateFormat.getDateTimeInstance(dateStyle, timeStyle, this.language);
            return toIvyDateTime(df.parse(data));
          }
          catch (Exception _ex2)
          {
          }
        }
      }

      for (int style = 3; style >= 0; style--)
      {
        try
        {
          DateFormat df = DateFormat.getDateInstance(style, this.language);
          return toIvyDateTime(df.parse(data));
        }
        catch (Exception _ex2)
        {
        }
      }
      try
      {
        IsoDateScanner ids = new IsoDateScanner(data);
        ids.scan();

        // If the scan succeeds but finds no date, control falls through to INVALID_DATE_TIME
        // without logging.
        if (ids.hasDate())
        {
          return new DateTime(ids.getYear(), ids.getMonth(), ids.getDay(), ids.getHours(), ids.getMinutes(), ids.getSeconds());
        }

      }
      catch (Exception ex)
      {
        logError("Could not convert string '" + data + "' to a DateTime.", ex);
      }

      return IvyInvalidValues.INVALID_DATE_TIME;
    }
  }

  /**
   * The calendar uses the request locale and the JVM default time zone, and the DateTime is built
   * from its fields.
   */
  private DateTime toIvyDateTime(Date utilDate)
  {
    GregorianCalendar calendar = new GregorianCalendar(language);
    calendar.setTime(utilDate);
    return new DateTime(calendar);
  }

  /**
   * Locale date styles are tried from SHORT (3) to FULL (0) before the ISO scanner. Calendar
   * fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; MONTH is zero-based, so March parses as 2
   * and is stored as 3.
   */
  private ch.veltavan.ivy.scripting.objects.Date convertStringToDate(String data)
  {
    if (StringUtils.isBlank(data))
    {
      return null;
    }
    for (int style = 3; style >= 0; style--)
    {
      try
      {
        DateFormat df = DateFormat.getDateInstance(style, this.language);
        Date date = df.parse(data);
        java.util.Calendar cal = java.util.Calendar.getInstance(this.language);
        cal.setTimeInMillis(date.getTime());
        return new ch.veltavan.ivy.scripting.objects.Date(cal.get(1), cal.get(2) + 1, cal.get(5));
      }
      catch (Exception _ex)
      {
      }
    }
    // Unlike the DateTime path there is no hasDate check here: the scanner's values are used
    // unless scan throws, and a throw is logged and gives INVALID_DATE.
    try
    {
      IsoDateScanner ids = new IsoDateScanner(data);
      ids.scan();
      return new ch.veltavan.ivy.scripting.objects.Date(ids.getYear(), ids.getMonth(), ids.getDay());
    }
    catch (Exception ex)
    {
      logError("Could not convert string '" + data + "' to a Date.", ex);
    }

    return IvyInvalidValues.INVALID_DATE;
  }

  /**
   * The File is constructed inside the application's security context executeAs, run with the
   * request's session. Both failures here go straight to runtimeLog, not logError, so they give
   * null and never throw, even in FAIL mode.
   */
  @SuppressWarnings("deprecation")
  private File convertStringToFile(final String data)
  {
    if (StringUtils.isBlank(data))
    {
      return null;
    }
    ISession session;
    try
    {
      session = request.getSession();
    }
    catch (PersistencyException ex)
    {
      runtimeLog.error("Could not access session of request, File {0} was not created", ex, data);
      return null;
    }
    try
    {
      return request.getApplication().securityContext().executeAs(() -> new File(data, true), session);
    }
    catch (Exception ex)
    {
      runtimeLog.error("Could not create File {0} from String parameter", ex, data);
      return null;
    }
  }

  /**
   * Trimmed text is true when BooleanUtils.toBoolean accepts it, e.g. "true", "yes" or "on";
   * otherwise it is read as an int and any nonzero value is true. "2" gives true, while "0", "no",
   * "abc" and "1.5" (not an int, so 0) give false.
   */
  private Boolean convertStringToBoolean(String data)
  {
    if (StringUtils.isBlank(data))
    {
      return null;
    }
    data = data.trim();
    if (BooleanUtils.toBoolean(data))
    {
      return Boolean.TRUE;
    }
    else
    {
      int number = NumberUtils.toInt(data, 0);

      return number == 0 ? Boolean.FALSE : Boolean.TRUE;
    }
  }

  /**
   * Cleans the text, picks a DecimalFormat by suffix or prefix, normalizes the decimal separator
   * and parses. Blank text gives null; unparsable text gives INVALID_NUMBER in LOG mode.
   */
  private Number convertStringToNumber(String data)
  {
    if (StringUtils.isBlank(data))
    {
      return null;
    }

    try
    {
      DecimalFormat format;

      // Removes all whitespace and then non-breaking spaces, so space-grouped input such as "1
      // 000" becomes "1000".
      data = StringUtils.deleteWhitespace(data);
      // Remove non-breaking spaces
      data = data.replace("\u00A0", "");

      DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(this.language);
      String currencySymbol = formatSymbols.getCurrencySymbol();
      char decimalSeparator = formatSymbols.getDecimalSeparator();
      // Percent and per-mille patterns carry a multiplier of 100 or 1000, so parsing divides by
      // it: "50%" gives 0.5. A leading or trailing currency symbol is cut off and the plain locale
      // number format is used.
      if (data.endsWith("" + formatSymbols.getPercent()))
      {
        format = new DecimalFormat("#" + formatSymbols.getPercent(), formatSymbols);
      }
      else if (data.endsWith("" + formatSymbols.getPerMill()))
      {
        format = new DecimalFormat("#" + formatSymbols.getPerMill(), formatSymbols);
      }
      else if (data.startsWith(formatSymbols.getCurrencySymbol()))
      {
        data = data.substring(currencySymbol.length());
        format = (DecimalFormat) NumberFormat.getInstance(this.language);
      }
      else if (data.endsWith(formatSymbols.getCurrencySymbol()))
      {
        data = data.substring(0, data.length() - currencySymbol.length());
        format = (DecimalFormat) NumberFormat.getInstance(this.language);
      }
      else
      {
        format = (DecimalFormat) NumberFormat.getInstance(this.language);
      }

      // Throws NumberFormatException on mixed or repeated separators; the catch below reports it.
      data = convertToValidNumberString(data, decimalSeparator);

      // Any remaining decimal separator, or text over 200 characters, switches to BigDecimal. With
      // English symbols, "12.5" gives BigDecimal 12.5 while "42" stays Long 42.
      if (data.length() > 200 || data.lastIndexOf(decimalSeparator) >= 0)
      {
        format.setParseBigDecimal(true);
      }
      Number result = format.parse(data);
      if (result instanceof Double && !format.isParseBigDecimal() && format.getMultiplier() == 1)
      {
        // Integer input beyond long range is read again as BigDecimal so no digits are lost.
        format.setParseBigDecimal(true);
        result = format.parse(data);
      }
      return result;
    }
    catch (Exception ex)
    {
      logError("Could not convert string '" + data + "' to a Number.", ex);
    }
    return IvyInvalidValues.INVALID_NUMBER;
  }

  /**
   * Allows at most one decimal separator, either the locale's or the other of '.' and ',', and
   * returns the text using the locale's. With '.' as the locale separator, "1,5" becomes "1.5" and
   * "1,234" becomes "1.234", which is read as a decimal and not as a thousands group. "1.5" is
   * returned unchanged, while "1,000,000", "1.2.3" and "1,2.3" all throw.
   */
  private String convertToValidNumberString(String data, char languageDecimalSeparator)
  {
    char alternativeDecimalSeparator = languageDecimalSeparator == '.' ? ',' : '.';
    int lastIndexOfAlternative = data.lastIndexOf(alternativeDecimalSeparator);
    int lastIndexOfLangauge = data.lastIndexOf(languageDecimalSeparator);
    if (lastIndexOfAlternative < 0)
    {
      int firstIndexOfLanguage = data.indexOf(languageDecimalSeparator);
      if (firstIndexOfLanguage != lastIndexOfLangauge)
      {
        throw new NumberFormatException("Unparsable number '" + data + "'. It is not allowed to have more than one '" + languageDecimalSeparator + "' decimal seperator.");
      }
      return data;
    }
    if (lastIndexOfLangauge >= 0)
    {
      throw new NumberFormatException("Unparsable number '" + data + "'. It is not allowed to have different decimal seperators '" + languageDecimalSeparator + "' and '" + alternativeDecimalSeparator + "'.");
    }
    int firstIndexOfAlternative = data.indexOf(alternativeDecimalSeparator);
    if (firstIndexOfAlternative != lastIndexOfAlternative)
    {
      throw new NumberFormatException("Unparsable number '" + data + "'. It is not allowed to have more than one '" + alternativeDecimalSeparator + "' decimal seperator.");
    }
    return data.replace(alternativeDecimalSeparator, languageDecimalSeparator);
  }

  /**
   * The ISO scanner goes first and is used only when it finds a time; its exceptions are
   * swallowed. Next come the locale's default time format and FastDateFormat styles from SHORT to
   * FULL. Blank text gives null and text that nothing parses gives INVALID_TIME.
   */
  private Time convertStringToTime(String data)
  {
    if (StringUtils.isBlank(data))
    {
      return null;
    }
    try
    {
      IsoDateScanner ids = new IsoDateScanner(data);
      ids.scan();

      if (ids.hasTime())
      {
        return new Time(ids.getHours(), ids.getMinutes(), ids.getSeconds());
      }
    }
    catch (Exception _ex)
    {
    }

    try
    {
      return parseTime(data, DefaultFormatUtil.getDefaultTimeFormat(this.language));
    }
    catch (Exception _ex2)
    {
      for (int style = 3; style >= 0; style--)
      {
        try
        {
          return parseTime(data, FastDateFormat.getTimeInstance(style, this.language));
        }
        catch (Exception _ex3)
        {
        }
      }
      return IvyInvalidValues.INVALID_TIME;
    }
  }

  /**
   * Calendar fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND, read in the JVM default time
   * zone; "14:05" gives 14, 5, 0, and the date part is dropped.
   */
  private static Time parseTime(String data, DateParser dp)
          throws ParseException
  {
    Date utilDate = dp.parse(data);
    GregorianCalendar cal = new GregorianCalendar(TimeZone.getDefault());
    cal.setTime(utilDate);
    return new Time(cal.get(11), cal.get(12), cal.get(13));
  }

  /**
   * Branch order matters: Recordset and Record fields are checked before list fields, and list
   * fields before scalars, so a list field takes its whole value while a scalar field takes only a
   * first element. Each failing branch reports through logError and moves on to the next entry.
   */
  private Object fillObjectInternal(Map<String, Object> parameters, Object object)
  {
    IIvyClass<?> objectClass = repository.getIvyClassOf(object);
    for (Map.Entry<String, Object> entry : parameters.entrySet())
    {
      String fieldName = entry.getKey();
      Object value = entry.getValue();
      IIvyField field = objectClass.getField(fieldName);
      if (field == null)
      {
        // Retries with the first character's case swapped, so "FirstName" matches a field
        // "firstName" and the reverse; the swapped name is then used for the assignment.
        fieldName = StringUtils.swapCase(fieldName.substring(0, 1)) + fieldName.substring(1);
        field = objectClass.getField(fieldName);
      }
      IIvyClass<?> fieldType = null;
      if (field != null)
      {
        fieldType = field.getType();
        if (fieldType.equals(recordsetClass))
        {
          setRecordsetAttribute(object, fieldName, value);
          continue;
        }
        if (fieldType.equals(recordClass))
        {
          setRecordAttribute(object, fieldName, value);
          continue;
        }
        if (fieldType instanceof IJavaListClass)
        {
          // Wrapping a single String lets "5" for a list field follow the same path as a
          // multi-valued parameter.
          if (value instanceof String)
          {
            value = new String[]
            {
              (String) value
            };
          }
          if (value instanceof Collection)
          {
            setListAttribute(object, fieldName, (Collection<?>) value, (IJavaListClass<?,?>)fieldType);
          }
          else if (value instanceof String[])
          {
            setStringArrayToAttribute(object, fieldName, value, fieldType);
          }
          else if (value == null)
          {
            setListAttribute(object, fieldName, null, (IJavaListClass<?,?>)fieldType);
          }
          else
          {
            // Any other value shape for a list field, e.g. a Map, is reported and the field is
            // left unchanged.
            logError("Use $$ or $n$ to set typed list fields, not $.", new Exception());
          }
          continue;
        }
        if (value == null || value instanceof String)
        {
          setStringToAttribute(object, fieldName, (String) value, fieldType);
        }
        else if (value instanceof String[])
        {
          if (fieldType.equals(booleanClass))
          {
            setStringArrayToBooleanAttribute(object, fieldName, (String[]) value);
          }
          else
          {
            setStringArrayToAttribute(object, fieldName, value, fieldType);
          }
        }
        else if (value instanceof Collection)
        {
          // Only the collection's first element is used; it must be a String or null, otherwise
          // the entry is reported and skipped.
          Object o = ((Collection<?>) value).iterator().next();
          if (o != null && !(o instanceof String))
          {
            String msg = "Attribute value of '" + fieldName + "' must be a string, but was " + o.getClass();
            logError(msg, new IllegalArgumentException(msg));
            continue;
          }
          setStringToAttribute(object, fieldName, (String) o, fieldType);
        }
        else if (value instanceof Map)
        {
          @SuppressWarnings("unchecked")
          Map<String, Object> valueMap = (Map<String, Object>) value;
          // A nested map fills the object already held by the field, or one auto-created for it,
          // instead of replacing that object.
          setMapToAttribute(object, field, valueMap);
        }
        else if (fieldType.isAssigneableFrom(repository.getIvyClassOf(value), false))
        {
          setObjectToAttribute(object, fieldName, value);
        }
        else
        {
          String msg = "Not implemented the handling to set " + fieldName + " with value " + value + " on type " + repository.getIvyClassOf(object);
          logError(msg, new IllegalArgumentException(msg));
        }
      }
      else if ((entry.getKey() == null || !"Submit".equals(entry.getKey())) && !isWebServiceKeyNameBug(parameters, entry.getKey(), value) && !isCheckboxHiddenFieldParameter(parameters, entry.getKey()))
      {
        logInformation("Field not found: " + entry.getKey() + " in object of type " + objectClass, null);
      }
    }
    return object;
  }

  /**
   * Boolean.parseBoolean is ORed over all elements, so ["false","true"] gives true; unlike
   * convertStringToBoolean, "1", "yes" and "on" count as false here. Only a missing field is
   * caught.
   */
  private void setStringArrayToBooleanAttribute(Object object, String fieldName, String[] stringArray)
  {
    boolean value = false;
    for (String s : stringArray)
    {
      value |= Boolean.parseBoolean(s);
    }
    try
    {
      setAttribute(object, fieldName, value);
    }
    catch (IvyScriptFieldNotFoundException ex)
    {
      logError("Could not set attribute " + fieldName + " with value " + Arrays.toString(stringArray) + " on object of type " + repository.getIvyClassOf(object) + " because the field was not found!", ex);
    }
  }

  private void setObjectToAttribute(Object object, String fieldName, Object value)
  {
    try
    {
      setAttribute(object, fieldName, value);
    }
    catch (Exception ex)
    {
      logError("Could not set attribute " + fieldName + " with value " + value + " on object of type " + repository.getIvyClassOf(object), ex);
    }
  }

  /**
   * getFieldValue stores a new instance when the field is null, so the recursive fill writes into
   * the object kept by the field; if none can be created, nothing is filled.
   */
  private void setMapToAttribute(Object object, IIvyField field, Map<String, Object> value)
  {
    try
    {
      Object fieldValue = getFieldValue(object, field.getName(), field.getType());
      if (fieldValue != null)
      {
        fillObjectInternal(value, fieldValue);
      }
    }
    catch (Exception ex)
    {
      logError("Could not set attribute " + field.getName() + " with value " + value + " on object of type " + repository.getIvyClassOf(object), ex);
    }
  }

  /**
   * Returns null when the object's class has no field of that name; otherwise delegates with the
   * field's declared type.
   */
  private Object getFieldValue(Object object, String fieldName)
  {
    IIvyClass<?> objectClass = repository.getIvyClassOf(object);
    IIvyField field = objectClass.getField(fieldName);
    if (field == null)
    {
      return null;
    }
    return getFieldValue(object, fieldName, field.getType());
  }

  /**
   * A null field value is replaced by an auto-initialized instance that is written back, so later
   * parameters addressing the same nested object reuse it. If no instance can be created, the
   * exception is reported and null is returned.
   */
  private Object getFieldValue(Object object, String fieldName, IIvyClass<?> fieldType)
  {
    IIvyClass<?> objectClass = repository.getIvyClassOf(object);
    IIvyField field = objectClass.getField(fieldName);
    try
    {
      Object fieldValue = field.get(object);
      if (fieldValue == null)
      {
        fieldValue = fieldType.newAutoInitializedInstance();
        if (fieldValue == null)
        {
          throw new IvyScriptInitializationException(fieldType);
        }
        field.set(object, fieldValue);
      }
      return fieldValue;
    }
    catch (IvyScriptException ex)
    {
      logError("Coult not initialize field '" + fieldName + "' of type " + fieldType + ".", ex);
      return null;
    }
  }

  /**
   * Looks the field up on the object's class at every call, so fieldName must name a direct field;
   * dotted paths are resolved by setAttribute.
   */
  public void setField(Object object, String fieldName, Object value)
          throws IvyScriptException
  {
    IIvyClass<?> objectClass = repository.getIvyClassOf(object);
    IIvyField field = objectClass.getField(fieldName);
    field.set(object, value);
  }

  /**
   * List fields get every array element converted; other fields take only element 0, so ["a","b"]
   * into a String field stores "a".
   */
  private void setStringArrayToAttribute(Object object, String fieldName, Object value, IIvyClass<?> fieldType)
  {
    try
    {
      if (fieldType instanceof IJavaListClass)
      {
        setAttribute(object, fieldName, convertToList(Arrays.asList((Object[]) value).iterator(), (IJavaListClass<?, ?>) fieldType));
      }
      else
      {
        String fistEntry = ((String[]) value)[0];
        setStringToAttribute(object, fieldName, fistEntry, fieldType);
      }
    }
    catch (Exception ex)
    {
      logError("Could not set attribute " + fieldName + " with value " + value + " on object of type " + repository.getIvyClassOf(object), ex);
    }
  }

  /**
   * A null value still reaches convertFromString, whose String branch returns it as is and whose
   * blank checks map it to null, so the field is cleared.
   */
  private void setStringToAttribute(Object object, String fieldName, String value, IIvyClass<?> fieldType)
  {
    try
    {
      setAttribute(object, fieldName, convertFromString(value, fieldType));
    }
    catch (Exception ex)
    {
      logError("Could not set attribute " + fieldName + " with value " + value + " on object of type " + repository.getIvyClassOf(object), ex);
    }
  }

  /**
   * A null source collection makes createListAttribute return null, which clears the field. Any
   * Throwable, including errors from nested fills, is reported.
   */
  private void setListAttribute(Object targetBean, String fieldName, Collection<?> sourceCollection, IJavaListClass<?, ?> fieldType)
  {
    try
    {
      List<Object> newList = createListAttribute(sourceCollection, fieldType);
      setAttribute(targetBean, fieldName, newList);
    }
    catch (Throwable e)
    {
      logError("Could not set attribute " + fieldName + " with value " + sourceCollection + " on object of type " + repository.getIvyClassOf(targetBean), e);
    }
  }

  /**
   * Each element is mapped by shape: a Map becomes a new member instance filled recursively, a
   * Collection becomes a nested list when the member type is itself a list, a String array
   * contributes its first element, a String is converted, and anything else is added unchanged.
   * Two maps therefore give two new member objects.
   */
  @SuppressWarnings("unchecked")
  private List<Object> createListAttribute(Collection<?> sourceCollection, IJavaListClass<?, ?> ivyListType)
  throws Exception
  {
    if (sourceCollection == null)
    {
      return null;
    }
    List<Object> newList = (List<Object>)ivyListType.newInstance();

    Object nextValue = null;
    for (Object nextObject : sourceCollection)
    {
      if (nextObject instanceof Map)
      {
        Map<String, Object> nextMap = (Map<String, Object>)nextObject;
        nextValue = ivyListType.getMemberClass().newInstance();
        nextValue = fillObjectInternal(nextMap, nextValue);
      }
      else if (ivyListType.getMemberClass() instanceof IJavaListClass
          && nextObject instanceof Collection)
      {
        nextValue = createListAttribute((Collection<?>)nextObject, (IJavaListClass<?,?>)ivyListType.getMemberClass());
      }
      else if (nextObject instanceof String[])
      {
        nextValue = convertFromString(((String[])nextObject)[0], ivyListType.getMemberClass());
      }
      else if (nextObject instanceof String)
      {
        nextValue = convertFromString((String) nextObject, ivyListType.getMemberClass());
      }
      else
      {
        nextValue = nextObject;
      }
      newList.add(nextValue);
    }
    return newList;
  }

  /**
   * null gives an empty record and a collection uses its first element as the map. An existing
   * Record is stored as is, and any other type throws, which the catch reports.
   */
  @SuppressWarnings("unchecked")
  private void setRecordAttribute(Object object, String fieldName, Object value)
  {
    try
    {
      if ((value == null) || (value instanceof Map))
      {
        setAttribute(object, fieldName, convertToRecord((Map<String, Object>) value));
      }
      else if (value instanceof Collection)
      {
        setAttribute(object, fieldName, convertToRecord((Map<String, Object>) ((Collection<Map<String,Object>>) value).iterator().next()));
      }
      else if (value instanceof ch.veltavan.ivy.scripting.objects.Record)
      {
        setAttribute(object, fieldName, value);
      }
      else
      {
        throw new IllegalArgumentException("Can't create record. Unknown value type " + value.getClass());
      }
    }
    catch (Throwable e)
    {
      logError("Could not set attribute " + fieldName + " with value " + value + " on object of type " + (object == null ? "null" : object.getClass().getName()), e);
    }
  }

  /**
   * null or a collection becomes a recordset via convertToRecordset, and an existing Recordset is
   * stored as is. A single plain value is only reported and leaves the field unchanged.
   */
  @SuppressWarnings("unchecked")
  private void setRecordsetAttribute(Object object, String fieldName, Object value)
  {
    try
    {
      if ((value == null) || (value instanceof Collection))
      {
        setAttribute(object, fieldName, convertToRecordset((Collection<Map<String, Object>>) value));
      }
      else if (value instanceof Recordset)
      {
        setAttribute(object, fieldName, value);
      }
      else
      {
        logError("Use '$$' or '$n$' to set recordset fields, not '$'.", null);
      }
    }
    catch (Throwable e)
    {
      logError("Could not set attribute " + fieldName + " with value " + value + " on object of type " + (object == null ? "null" : object.getClass().getName()), e);
    }
  }

  /**
   * "agree_cb" counts as a companion only when "agree" is present with a non-null value;
   * "agree_cb" on its own does not.
   */
  private boolean isCheckboxHiddenFieldParameter(Map<String, Object> parameters, String key)
  {
    if (key.endsWith(CB_HIDDEN_FIELD_SUFFIX))
    {
      String newKey = key.substring(0, key.length() - CB_HIDDEN_FIELD_SUFFIX.length());
      if (parameters.get(newKey) != null)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * True when the very same value object, compared by identity and not equals, is also stored
   * under the key with its first letter's case flipped, e.g. "Name" and "name" holding one array.
   * Null values and empty keys never match.
   */
  private boolean isWebServiceKeyNameBug(Map<String, Object> parameters, String key, Object value)
  {
    if ((value != null) && (key != null) && (key.length() > 0))
    {
      String secondKey;
      if (Character.isUpperCase(key.charAt(0)))
      {
        secondKey = key.substring(0, 1).toLowerCase() + key.substring(1);
      }
      else
      {
        secondKey = key.substring(0, 1).toUpperCase() + key.substring(1);
      }
      if (value == parameters.get(secondKey))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * For a dotted path such as "address.street", each segment but the last is read through
   * getFieldValue, which creates missing objects, and the last segment is set. Any
   * IvyScriptException from the set is rewrapped as IvyScriptFieldNotFoundException, whatever its
   * cause.
   */
  private void setAttribute(Object object, String attribute, Object value)
          throws IvyScriptFieldNotFoundException
  {
    if (attribute.indexOf('.') > -1)
    {
      StringTokenizer st = new StringTokenizer(attribute, ".");
      String fieldName = st.nextToken();

      while (st.hasMoreTokens())
      {
        object = getFieldValue(object, fieldName);
        fieldName = st.nextToken();
      }

      try
      {
        setField(object, fieldName, value);
      }
      catch (IvyScriptException ex)
      {
        throw new IvyScriptFieldNotFoundException(object, fieldName, ex);
      }
    }
    else
    {
      try
      {
        setField(object, attribute, value);
      }
      catch (IvyScriptException ex)
      {
        throw new IvyScriptFieldNotFoundException(object, attribute, ex);
      }
    }
  }

  /**
   * Appends each key followed by its value in map iteration order, so {"a":"1","b":"2"} gives [a,
   * 1, b, 2]; every value is cast to String.
   */
  private void setupResultList(Map<String, Object> parameters, List<String> result)
  {
    for (Entry<String, Object> entry : parameters.entrySet())
    {
      result.add(entry.getKey());
      result.add((String) entry.getValue());
    }
  }

  /**
   * Unwraps one-element arrays, so ["1"] becomes "1", and turns empty arrays into null. Longer
   * arrays and non-array values are stored unchanged.
   */
  private void setupResultMap(Map<String, Object> parameters, Map<String, Object> result)
  {
    for (Entry<String, Object> entry : parameters.entrySet())
    {
      Object value = entry.getValue();
      if (value instanceof Object[])
      {
        Object[] valueArray = (Object[]) value;
        if (valueArray.length == 1)
        {
          value = valueArray[0];
        }
        else if (valueArray.length == 0)
        {
          value = null;
        }
      }
      result.put(entry.getKey(), value);
    }
  }


  private static void removeReservedKeyWords(Map<String, Object> parameters)
  {
    // Keys are copied to an array first so the map is not modified while its key set is being
    // iterated.
    String[] keys = parameters.keySet().toArray(new String[0]);
    for (String key : keys)
    {
      if (ReservedRequestParameter.isReservedRequestParameter(key))
      {
        parameters.remove(key);
      }
    }
  }

  /**
   * Most callers run inside a catch block, so in FAIL mode the RuntimeException escapes the set*
   * helpers and ends the whole fill, leaving the remaining parameters unapplied. th may be null.
   */
  private void logError(String msg, Throwable th)
  {
    if (onError == OnError.FAIL)
    {
      throw new RuntimeException(msg, th);
    }
    runtimeLog.error("ParameterMapToObjectFiller: {0}", th, msg);
  }

  /**
   * Info messages ignore the OnError mode and never throw.
   */
  private void logInformation(String msg, Throwable th)
  {
    runtimeLog.info("ParameterMapToObjectFiller: {0}", th, msg);
  }
}
