/*
 * Copies request parameters, keyed by field names, into a target object and converts string values
 * to the declared Ivy script types of its fields. The static entry points build an instance from
 * the request's script engine, formatting locale and process log, then call fillObject. For
 * ordinary targets, fillObject strips reserved parameters, escapes macros, merges the map and
 * walks it in fillObjectInternal. For each field, the walk picks a setter by field type and value
 * shape; the setters convert through convertFromString and write through setAttribute, which also
 * follows dotted paths and creates missing intermediate objects. Every failure goes through
 * logError, which either logs and continues or throws, depending on the OnError mode given at
 * construction.
 */
package ch.veltavan.ivy.bpm.exec.restricted.parameter.map;

import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.macro.MacroUtil;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.IProcessModelVersionRequest;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.ReservedRequestParameter;
import ch.veltavan.ivy.scripting.ScriptHelper;
import ch.veltavan.ivy.scripting.dataclass.mapper.IvyScriptEngineMapper;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptFieldNotFoundException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptInitializationException;
import ch.veltavan.ivy.scripting.format.DefaultFormatUtil;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.File;
import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.Record;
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
import java.util.Calendar;
import java.util.Collection;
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
   * Suffix of a checkbox companion parameter: a key "x_cb" is skipped as unknown when "x" itself
   * has a non-null value.
   */
  private final static String CB_HIDDEN_FIELD_SUFFIX = "_cb"; //$NON-NLS-1$

  /**
   * Receives the messages of logError and logInformation, plus the File conversion errors, which
   * are written to it directly.
   */
  private final Logger runtimeLog;

  private final IIvyScriptEngine scriptEngine;

  /**
   * Class repository taken once in the constructor from the engine's thread-local repository; all
   * type comparisons and field lookups in this class go through it.
   */
  private final IIvyScriptClassRepository repository;

  /**
   * Locale used for every date, time, number and calendar parse; createInstanceFor passes the
   * request's formatting locale.
   */
  private final Locale language;
  /**
   * Cached type handles that fillObjectInternal compares with field types to choose the boolean,
   * record and recordset handling; objectListClass is the fallback list type of convertToList.
   */
  private final IIvyClass<?> booleanClass;
  private final IIvyClass<Recordset> recordsetClass;
  private final IIvyClass<Record> recordClass;
  private final IJavaListClass<?, Object> objectListClass;
  /**
   * Request used to obtain the session and application when creating File values.
   */
  private final IProcessModelVersionRequest request;
  private final OnError onError;

  /**
   * Failure policy: FAIL turns every logError call into a RuntimeException, while LOG writes to
   * the runtime log and the caller carries on, usually with a null or invalid value or with the
   * next parameter.
   */
  public static enum OnError
  {
    FAIL,
    LOG
  }

  /**
   * Convenience entry that logs conversion errors instead of throwing.
   */
  public static void mapRequestParametersToData(IProcessRequest request, Object dataToMapTo)
  {
    mapRequestParametersToData(request, dataToMapTo, OnError.LOG);
  }

  /**
   * When the request carries no parameters, no filler is built and dataToMapTo stays untouched.
   */
  public static void mapRequestParametersToData(IProcessRequest request, Object dataToMapTo, OnError onError)
  {
    Map<String, Object> parameters = request.getParameters();
    if (!parameters.isEmpty())
    {
      ParameterMapToObjectFiller filler = createInstanceFor(request, onError);
      filler.fillObject(dataToMapTo, parameters);
    }
  }

  /**
   * Wires the filler to the script engine of the request's project, its formatting locale and the
   * process runtime log.
   */
  private static ParameterMapToObjectFiller createInstanceFor(IProcessRequest request, OnError onError)
  {
    IIvyScriptEngine engine = IvyScriptEngineMapper.from(request.project());
    return new ParameterMapToObjectFiller(
        engine, request.getFormattingLocale(),
        request.getProcessModelVersion().getRuntimeLog(RuntimeLogCategory.PROCESS),
        request, onError);
  }

  /**
   * The type handles are fetched once so that later checks in fillObjectInternal are plain equals
   * comparisons; the unchecked cast treats the object list class as a list of Object.
   */
  @SuppressWarnings("unchecked")
  public ParameterMapToObjectFiller(IIvyScriptEngine scriptEngine, Locale language, Logger runtimeLog, IProcessModelVersionRequest request, OnError onError)
  {
    this.language = language;
    this.runtimeLog = runtimeLog;
    this.scriptEngine = scriptEngine;
    this.request = request;
    repository = scriptEngine.getClassRepository().getThreadLocalClassRepository();
    recordsetClass = repository.getRecordsetClass();
    recordClass = repository.getRecordClass();
    objectListClass = (IJavaListClass<?, Object>) repository.getObjectClass().getListClass();
    booleanClass = repository.getBooleanClass();
    this.onError = onError;
  }

  /**
   * Returns the object it was given. A List target receives flat key/value pairs and a Map target
   * receives unwrapped values, and neither gets the reserved-key removal, macro escaping and
   * merging that other targets get.
   */
  public Object fillObject(Object objectToFill, Map<String, Object> parameters)
  {
    if (objectToFill instanceof List)
    {
      setupResultList(parameters, (List<String>) objectToFill);
      return objectToFill;
    }

    if (objectToFill instanceof Map)
    {
      setupResultMap(parameters, (Map<String, Object>) objectToFill);
      return objectToFill;
    }

    // The caller's map is changed here: reserved keys are removed and strings escaped before the
    // merge, so the merger never sees the unprocessed entries.
    removeReservedKeyWords(parameters);
    preventXssAttack(parameters);
    Map<String, Object> mergedParameters = new ParameterMapMerger(runtimeLog).mergeParameters(parameters);
    fillObjectInternal(mergedParameters, objectToFill);
    return objectToFill;
  }

  /**
   * Replaces each String value with its MacroUtil.escapeMacros form and rewrites String[] arrays
   * in place. Nested maps are handled recursively, and other value types are left as they are.
   */
  private static void preventXssAttack(Map<String, Object> parameters)
  {
    for (Entry<String, Object> entry : parameters.entrySet())
    {
      Object value = entry.getValue();
      if (value instanceof String)
      {
        entry.setValue(MacroUtil.escapeMacros((String)value));
      }
      else if (value instanceof String[])
      {
        String[] values = (String[])value;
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
   * Builds the Recordset in two passes: first the union of all keys, in first-seen order, becomes
   * the column list, then each map becomes one Record. Example: maps {a,b} and {b,c} give columns
   * a, b, c. A null input gives an empty Recordset, and a null map still adds an empty Record.
   */
  private Recordset convertToRecordset(Collection<Map<String, Object>> values)
  {
    if (values == null)
    {
      return new Recordset();
    }

    List<String> keys = List.create(String.class);
    for (Map<String, Object> recordMap : values)
    {
      if (recordMap != null)
      {
        for (String key : recordMap.keySet())
        {
          if (!keys.contains(key))
          {
            keys.add(key);
          }
        }
      }
    }
    Recordset recordset = new Recordset(keys);
    for (Map<String, Object> recordMap : values)
    {
      Record record = new Record();
      if (recordMap != null)
      {
        for (String key : recordMap.keySet())
        {
          addRecordValue(record, key, recordMap.get(key));
        }
      }
      recordset.add(record);
    }
    return recordset;
  }

  /**
   * A null map yields an empty Record rather than null, which setRecordAttribute depends on when
   * the value is null.
   */
  private Record convertToRecord(Map<String, Object> recordMap)
  {
    Record record = new Record();
    if (recordMap != null)
    {
      for (String key : recordMap.keySet())
      {
        addRecordValue(record, key, recordMap.get(key));
      }
      return record;
    }
    return record;
  }

  /**
   * Multi-valued entries keep only their first element, so ["x","y"] stores "x". An empty
   * collection or array makes the first-element access throw, and the record and recordset setters
   * catch this and pass it to logError.
   */
  @SuppressWarnings("unchecked")
  private void addRecordValue(Record record, String key, Object value)
  {
    if (value instanceof Collection)
    {
      record.putField(key, ((Collection<String>)value).iterator().next());
      return;
    }
    if (value instanceof String[])
    {
      record.putField(key, ((String[])value)[0]);
      return;
    }
    record.putField(key, value);
  }

  /**
   * Converts each element to the list's member type. A null type falls back to a list of Object,
   * and a null or exhausted iterator yields an empty new list. String[] elements are flattened, so
   * ["1","2"] followed by ["3"] gives three entries; elements of any other type are skipped.
   */
  private Object convertToList(Iterator<Object> values, IJavaListClass<?, ?> type) throws Exception
  {
    if (type == null)
    {
      type = objectListClass;
    }

    if (values == null || !values.hasNext())
    {
      return type.newInstance();
    }

    List<Object> list = (List<Object>) type.newInstance();
    IIvyClass<?> memberType = type.getMemberClass();
    while (values.hasNext())
    {
      Object data = values.next();
      if (data == null)
      {
        list.add(null);
        // null values are allowed in list
        continue;
      }
      else if (data instanceof String)
      {
        list.add(convertFromString((String) data, memberType));
      }
      else if (data instanceof String[])
      {
        for (String element : (String[])data)
        {
          list.add(convertFromString(element, memberType));
        }
      }
    }

    return list;
  }

  /**
   * Picks the conversion by comparing type with the repository's built-in classes, and String and
   * Object targets keep the raw text. Any type not matched here is treated as an Ivy script
   * expression and evaluated.
   */
  private Object convertFromString(String data, IIvyClass<?> type) throws Exception
  {
    if (type.equals(repository.getStringClass()) ||
        type.equals(repository.getObjectClass()))
    {
      return data;
    }
    else if (type.equals(repository.getTimeClass()))
    {
      return convertStringToTime(data);
    }
    else if (type.equals(repository.getNumberClass()))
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
    else
    {
      // maybe the data is a expression, create the object in case
      return convertInstructionToObject(data, type);
    }
  }

  /**
   * Blank text yields null. Other text is executed by the script engine in a fresh evaluation
   * context and the result is cast to type, so text such as a list literal starting with "[" can
   * produce typed values.
   */
  private Object convertInstructionToObject(String data, IIvyClass<?> type)
  throws Exception
  {
    if (StringUtils.isBlank(data))
    {
      return null;
    }

    IIvyScriptContext evalCtx = IvyScriptContextFactory.createEvaluationIvyScriptContext();
    Object result = scriptEngine.execute(data, evalCtx);
    return ScriptHelper.castToType(type, result);
  }

  /**
   * Text starting with "[" is evaluated as a script expression. Any other text becomes a
   * one-element list holding the value converted to the member type; for a Number list, "5" gives
   * [5]. Blank text yields null.
   */
  private List<Object> convertStringToList(String data, IIvyClass<?> type) throws Exception
  {
    if (StringUtils.isBlank(data))
    {
      return null;
    }
    if (data.startsWith("["))
    {
      return (List<Object>)convertInstructionToObject(data, type);
    }

    IIvyClass<?> memberType = ((IJavaListClass<?,?>)type).getMemberClass();
    Object value = convertFromString(data, memberType);
    value = ScriptHelper.castToType(memberType, value);
    List<Object> list = List.create();
    list.add(value);
    return list;
  }

  /**
   * Blank text yields null. Malformed XML is reported through logError and also yields null in LOG
   * mode.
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
      return null;
    }
  }

  /**
   * Tries parsers from most to least specific: the locale's default date-time format, then every
   * date/time style pair from SHORT (3) to FULL (0), then date-only styles, and last the ISO
   * scanner. Blank text gives null. When nothing matches, INVALID_DATE_TIME is returned, and it is
   * logged only when the scanner throws.
   */
  private DateTime convertStringToDateTime(String data)
  {
    if (StringUtils.isBlank(data))
    {
      return null;
    }
    java.util.Date utilDate;
    try
    {
      // A successful parse returns at once; the fallbacks in the catch run only when this parse
      // throws.
      DateParser dateTimeParser = DefaultFormatUtil.getDefaultDateTimeFormat(language);
      utilDate = dateTimeParser.parse(data);
      return toIvyDateTime(utilDate);
    }
    catch (Exception e)
    {
      // try with every combination
      for (int timeStyle=3; timeStyle >= 0; timeStyle--)
      {
        for (int dateStyle = 3; dateStyle >= 0; dateStyle--)
        {
          try
          {
            DateFormat df = DateFormat.getDateTimeInstance(dateStyle, timeStyle, language);
            utilDate = df.parse(data);
            return toIvyDateTime(utilDate);
          }
          catch (Exception e1)
          {
            /* ignore contunue with next combination */
          }
        }
      }
      // if no datetime format was found, try to match only the date part
      for (int style = 3; style >= 0; style--)
      {
        try
        {
          DateFormat df = DateFormat.getDateInstance(style, language);
          utilDate = df.parse(data);
          return toIvyDateTime(utilDate);
        }
        catch (Exception e1)
        {
          /* ignore contunue with next combination */
        }
      }
    }
    
    // Reached only after every locale format has failed, because each success returns. An ISO scan
    // without a date part falls through to the invalid marker without a log entry.
    try
    {
      IsoDateScanner ids = new IsoDateScanner(data);
      ids.scan();
      if (ids.hasDate())
      {
        return new DateTime(ids.getYear(),
            ids.getMonth(),
            ids.getDay(),
            ids.getHours(),
            ids.getMinutes(),
            ids.getSeconds());
      }
    }
    catch (Exception ex)
    {
      logError("Could not convert string '" + data + "' to a DateTime.", ex);
    }
    return IvyInvalidValues.INVALID_DATE_TIME;
  }

  /**
   * Wraps the parsed instant in a GregorianCalendar for the locale and builds the DateTime from
   * that calendar.
   */
  private DateTime toIvyDateTime(java.util.Date utilDate)
  {
    GregorianCalendar calendar = new GregorianCalendar(language);
    calendar.setTime(utilDate);
    return new DateTime(calendar);
  }

  /**
   * Tries the locale date styles from SHORT (3) to FULL (0), then the ISO scanner. Blank text
   * gives null, and INVALID_DATE is returned only when the scanner throws.
   */
  private Date convertStringToDate(String data)
  {
    if (StringUtils.isBlank(data))
    {
      return null;
    }
    java.util.Date utilDate;
    // try with every date format in datetime
    for (int style = 3; style >= 0; style--)
    {
      try
      {
        DateFormat df = DateFormat.getDateInstance(style, language);
        utilDate = df.parse(data);
        Calendar cal = Calendar.getInstance(language);
        cal.setTimeInMillis(utilDate.getTime());

        // Calendar months are zero-based, so the +1 gives the month number this Date constructor
        // receives: a parsed March is 2 in the calendar and 3 here.
        return new Date(cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH) + 1,
            cal.get(Calendar.DAY_OF_MONTH));
      }
      catch (Exception e1)
      {
        /* ignore contunue with next combination */
      }
    }
    
    try
    {
      IsoDateScanner ids = new IsoDateScanner(data);
      ids.scan();
      return new Date(ids.getYear(),
          ids.getMonth(),
          ids.getDay());
    }
    catch (Exception ex)
    {
      logError("Could not convert string '" + data + "' to a Date.", ex);
    }
    return IvyInvalidValues.INVALID_DATE;
  }

  /**
   * Blank text gives null. The File is created through executeAs with the request's session, so
   * its creation runs as that session. A missing session or a creation failure goes straight to
   * the runtime log, bypassing logError and OnError, and yields null.
   */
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
      return request.getApplication().getSecurityContext().executeAs(
            () -> new File(data, true), session);
    }
    catch (Exception ex)
    {
      runtimeLog.error("Could not create File {0} from String parameter", ex, data);
    }
    return null;
  }

  /**
   * Accepts the words BooleanUtils.toBoolean treats as true, such as "true", "yes" or "on", in any
   * case. Anything else is read as an int, where non-zero means true: " 2 " gives TRUE, while "0",
   * "no", "abc" and "1.5" give FALSE because none of them is a non-zero int.
   */
  private Boolean convertStringToBoolean(String data)
  {
    if (StringUtils.isBlank(data))
    {
      return null;
    }

    // is already boolean
    data = data.trim();
    if (BooleanUtils.toBoolean(data))
    {
      return Boolean.TRUE;
    }

    // number values
    int number = NumberUtils.toInt(data, 0);
    return number == 0 ? Boolean.FALSE : Boolean.TRUE;
  }

  /**
   * Blank text gives null. All whitespace, including non-breaking spaces, is removed, then the
   * text picks the format: a trailing percent or per-mille sign uses a pattern with that sign, and
   * a leading or trailing currency symbol is stripped before the locale's number format is used.
   * Failures are logged and INVALID_NUMBER is returned.
   */
  private Number convertStringToNumber(String data)
  {
    if (StringUtils.isBlank(data))
    {
      return null;
    }

    try
    {
      data = StringUtils.deleteWhitespace(data);
      // exclude none breaking spece \u00A0
      data = data.replace("\u00A0", "");

      DecimalFormat format;
      DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(language);
      String currencySymbol = formatSymbols.getCurrencySymbol();
      char decimalSeparator = formatSymbols.getDecimalSeparator();
      // Example: "50%" is parsed with the pattern "#%", whose multiplier of 100 gives 0.5.
      if (data.endsWith("" + formatSymbols.getPercent()))
      {
        format = new DecimalFormat("#" + formatSymbols.getPercent(), formatSymbols);
      }
      else if (data.endsWith("" + formatSymbols.getPerMill()))
      {
        format = new DecimalFormat("#" + formatSymbols.getPerMill(), formatSymbols);
      }
      // exclude currency symbol
      else if (data.startsWith(formatSymbols.getCurrencySymbol()))
      {
        data = data.substring(currencySymbol.length());
        format = (DecimalFormat) NumberFormat.getInstance(language);
      }
      else if (data.endsWith(formatSymbols.getCurrencySymbol()))
      {
        data = data.substring(0, data.length() - currencySymbol.length());
        format = (DecimalFormat) NumberFormat.getInstance(language);
      }
      else
      {
        // Must set locale to create correct localized format
        format = (DecimalFormat) NumberFormat.getInstance(language);
      }
      data = convertToValidNumberString(data, decimalSeparator);

      // Text containing the locale's decimal separator, or longer than 200 characters, is parsed
      // as BigDecimal. Other text is parsed as a whole number, for which DecimalFormat returns a
      // Long when the value fits.
      if (data.length() > 200 || data.lastIndexOf(decimalSeparator) >= 0)
      {
        // decimals found or very long number
        format.setParseBigDecimal(true);
      } // else try parsing as integer

      Number result = format.parse(data);
      // Example: "123456789012345678901" exceeds the Long range, so the first parse gives a Double
      // and the second returns the exact BigDecimal. The multiplier check excludes percent and
      // per-mille formats, so they keep their Double fraction.
      if (result instanceof Double && !format.isParseBigDecimal() && format.getMultiplier() == 1)
      {
        // integer beyond long range: read again as BigDecimal so no digits are lost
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
   * Only one kind of decimal separator may appear, at most once, and the other kind (',' versus
   * '.') is rewritten to the locale's. With ',' as the locale separator, "1.5" becomes "1,5" and
   * "1,5" stays as it is. "1.000.000" and "1.000,5" throw NumberFormatException, which
   * convertStringToNumber catches; with '.' as the locale separator, "1,000.5" throws the same
   * way.
   */
  private String convertToValidNumberString(String data, char languageDecimalSeparator)
  {
    char alternativeDecimalSeparator = languageDecimalSeparator == '.' ? ',' : '.';
    int lastIndexOfAlternative = data.lastIndexOf(alternativeDecimalSeparator);
    int lastIndexOfLangauge = data.lastIndexOf(languageDecimalSeparator);
    if (lastIndexOfAlternative < 0)
    {
      int firstIndexOfLanguage = data.indexOf(languageDecimalSeparator);
      if (firstIndexOfLanguage == lastIndexOfLangauge)
      {
        return data;
      }
      throw new NumberFormatException("Unparsable number '" + data + "'. It is not allowed to have more than one '" + languageDecimalSeparator + "' decimal seperator.");
    }
    if (lastIndexOfLangauge >= 0)
    {
      throw new NumberFormatException("Unparsable number '" + data + "'. It is not allowed to have different decimal seperators '" + languageDecimalSeparator + "' and '" + alternativeDecimalSeparator + "'.");
    }

    int firstIndexOfAlternative = data.indexOf(alternativeDecimalSeparator);
    if (firstIndexOfAlternative == lastIndexOfAlternative)
    {
      return data.replace(alternativeDecimalSeparator, languageDecimalSeparator);
    }

    throw new NumberFormatException("Unparsable number '" + data + "'. It is not allowed to have more than one '" + alternativeDecimalSeparator + "' decimal seperator.");
  }

  /**
   * Tries the ISO scanner first, then the locale's default time format, then FastDateFormat time
   * styles from SHORT (3) to FULL (0). Blank text gives null, and when every parser fails
   * INVALID_TIME is returned without logging.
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
    catch (Exception ex)
    {
      // ignore and do format parsing
    }

    try
    {
      DateParser dateParser = DefaultFormatUtil.getDefaultTimeFormat(language);
      return parseTime(data, dateParser);
    }
    catch (Exception e)
    {
      // try the locale's time styles
      for (int style = 3; style >= 0; style--)
      {
        try
        {
          DateParser dateParser = FastDateFormat.getTimeInstance(style, language);
          return parseTime(data, dateParser);
        }
        catch (Exception e1)
        {
          /* ignore contunue with next combination */
        }
      }
    }
    return IvyInvalidValues.INVALID_TIME;
  }

  /**
   * Keeps only the hour, minute and second, read in the JVM default time zone; the date part of
   * the parsed instant is dropped.
   */
  private static Time parseTime(String data, DateParser dp) throws ParseException
  {
    java.util.Date utilDate = dp.parse(data);
    GregorianCalendar cal = new GregorianCalendar(TimeZone.getDefault());
    cal.setTime(utilDate);
    return new Time(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
  }

  /**
   * Each parameter's field is looked up by its key and, failing that, with the case of the first
   * letter swapped, so "name" can fill a field Name and the other way round. Handling is chosen
   * first by field type (Recordset, Record, list) and then by value shape. Unmatched keys are
   * logged at info level unless they are known extras.
   */
  @SuppressWarnings("unchecked")
  private Object fillObjectInternal(Map<String, Object> parameters, Object object)
  {
    IIvyClass<?> objectClass = repository.getIvyClassOf(object);

    // set all attributes
    for (String fieldName : parameters.keySet())
    {
      String key = fieldName;
      Object value = parameters.get(fieldName);
      IIvyField field = objectClass.getField(fieldName);

      if (field == null)
      {
        // Example: "firstName" is retried as "FirstName"; only the first character changes.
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
        }
        else if (fieldType.equals(recordClass))
        {
          setRecordAttribute(object, fieldName, value);
        }
        else if (fieldType instanceof IJavaListClass)
        {
          // A single string for a list field is wrapped into a one-element array, so it takes the
          // same conversion path as a multi-valued parameter.
          if (value instanceof String)
          {
            String singleValue = (String) value;
            value = new String[] { singleValue };
          }

          if (value instanceof Collection)
          {
            setListAttribute(object, fieldName, (Collection<?>) value, (IJavaListClass<?, ?>) fieldType);
          }
          else if (value instanceof String[])
          {
            setStringArrayToAttribute(object, fieldName, value, fieldType);
          }
          else if (value == null)
          {
            setListAttribute(object, fieldName, null, (IJavaListClass<?, ?>) fieldType);
          }
          else
          {
            // Values of any other shape, such as a nested Map, are rejected for typed list fields.
            logError("Use $$ or $n$ to set typed list fields, not $.", new Exception());
          }
        }
        else if (value == null || value instanceof String)
        {
          // A null value is converted as well, and every branch of convertFromString turns null
          // into null, so the field is set to null.
          setStringToAttribute(object, fieldName, (String) value, fieldType);
        }
        else if (value instanceof String[])
        {
          // let the boolean magic happen
          if (fieldType.equals(booleanClass))
          {
            setStringArrayToBooleanAttribute(object, fieldName, (String[]) value);
          }
          else
          {
            setStringArrayToAttribute(object, fieldName, value, fieldType);
          }
        }
        else if (value instanceof Collection<?>)
        {
          // Only the first element is used, and it must be a String or null; an empty collection
          // makes next() throw NoSuchElementException out of the fill.
          Object o = ((Collection<?>) value).iterator().next();
          if (o != null && !(o instanceof String))
          {
            String msg = "Attribute value of '" + fieldName + "' must be a string, but was " + o.getClass();
            logError(msg, new IllegalArgumentException(msg));
          }
          else
          {
            setStringToAttribute(object, fieldName, (String) o, fieldType);
          }
        }
        else if (value instanceof Map)
        {
          // Nested maps fill the field's current value in place, creating it first when it is
          // null, instead of replacing it.
          setMapToAttribute(object, field, (Map<String, Object>) value);
        }
        else if (fieldType.isAssigneableFrom(repository.getIvyClassOf(value), false))
        {
          // Non-string values whose Ivy class the field type accepts are assigned unchanged.
          setObjectToAttribute(object, fieldName, value);
        }
        else
        {
          String msg = "Not implemented the handling to set " + fieldName + " with value " + value + " on type " + repository.getIvyClassOf(object);
          logError(msg, new IllegalArgumentException(msg));
        }
      }
      else
      {
        // Unknown keys are skipped silently when the key is "Submit", when the identical value
        // object is also stored under the case-swapped key, or when it is a "_cb" companion whose
        // base key has a value.
        if (key != null && "Submit".equals(key) ||
            isWebServiceKeyNameBug(parameters, key, value) ||
            isCheckboxHiddenFieldParameter(parameters, key))
        {
          continue;
        }
        logInformation("Field not found: " + key + " in object of type " + objectClass, null);
      }
    }

    return object;
  }

  /**
   * Uses Boolean.parseBoolean, so only "true" in any case counts; unlike convertStringToBoolean,
   * "yes" and "1" count as false here.
   */
  private void setStringArrayToBooleanAttribute(Object object, String fieldName, String[] stringArray)
  {
    boolean value = false;
    for (String s : stringArray)
    {
      value = value | Boolean.parseBoolean(s);
    }

    try
    {
      setAttribute(object, fieldName, value);
    }
    catch (IvyScriptFieldNotFoundException ex)
    {
      logError("Could not set attribute " + fieldName + " with value " + Arrays.toString(stringArray) +
          " on object of type " + repository.getIvyClassOf(object) + " because the field was not found!", ex);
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
      logError("Could not set attribute " + fieldName + " with value " + value + " on object of type " +
          repository.getIvyClassOf(object), ex);
    }
  }

  /**
   * Recursion point for nested parameter maps: the field value is fetched or auto-created and then
   * filled by fillObjectInternal. A field that cannot be initialized is skipped after logError.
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
      logError("Could not set attribute " + field.getName() + " with value " + value +
          " on object of type " + repository.getIvyClassOf(object), ex);
    }
  }

  /**
   * Returns null for an unknown field; setAttribute uses it to step through dotted paths.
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
   * A null field value is replaced by a new auto-initialized instance of fieldType and stored
   * back, so later writes land on a real object. When no instance can be made, the failure is
   * logged and null is returned.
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
    catch(IvyScriptException ex)
    {
      logError("Coult not initialize field '" + fieldName + "' of type " + fieldType + ".", ex);
    }
    return null;
  }

  /**
   * Sets the value without conversion; the field must exist on the object's Ivy class.
   */
  public void setField(Object object, String fieldName, Object value) throws IvyScriptException
  {
    IIvyClass<?> objectClass = repository.getIvyClassOf(object);
    IIvyField field = objectClass.getField(fieldName);
    field.set(object, value);
  }

  /**
   * List fields get every entry converted through convertToList, while other fields take only the
   * first array entry, so ["3","4"] into a Number field sets 3.
   */
  private void setStringArrayToAttribute(Object object, String fieldName, Object value, IIvyClass<?> fieldType)
  {
    try
    {
      if (fieldType instanceof IJavaListClass)
      {
        setAttribute(object, fieldName, convertToList(Arrays.asList((Object[]) value).iterator(),
            (IJavaListClass<?, ?>) fieldType));
      }
      else
      {
        String fistEntry = ((String[]) value)[0];
        setStringToAttribute(object, fieldName, fistEntry, fieldType);
      }
    }
    catch (Exception ex)
    {
      logError("Could not set attribute " + fieldName + " with value " + value +
          " on object of type " + repository.getIvyClassOf(object), ex);
    }
  }

  /**
   * Conversion and assignment failures end in logError. In FAIL mode a RuntimeException already
   * thrown by an inner logError is caught here and wrapped once more.
   */
  private void setStringToAttribute(Object object, String fieldName, String value, IIvyClass<?> fieldType)
  {
    try
    {
      setAttribute(object, fieldName, convertFromString(value, fieldType));
    }
    catch (Exception ex)
    {
      logError("Could not set attribute " + fieldName + " with value " + value +
          " on object of type " + repository.getIvyClassOf(object), ex);
    }
  }

  /**
   * A null source collection sets the field to null rather than to an empty list.
   */
  @SuppressWarnings("unchecked")
  private void setListAttribute(Object targetBean, String fieldName, Collection<?> sourceCollection, IJavaListClass<?, ?> fieldType)
  {
    try
    {
      List<Object> newList = createListAttribute(sourceCollection, fieldType);
      setAttribute(targetBean, fieldName, newList);
    }
    catch (Throwable e)
    {
      logError("Could not set attribute " + fieldName + " with value " + sourceCollection +
          " on object of type " + repository.getIvyClassOf(targetBean), e);
    }
  }

  /**
   * Converts each element by its shape: maps become new member-class instances filled recursively,
   * nested collections recurse when the member type is itself a list, String[] keeps its first
   * entry, strings are converted, and anything else is stored as it is.
   */
  @SuppressWarnings("unchecked")
  private List<Object> createListAttribute(Collection<?> sourceCollection, IJavaListClass<?, ?> ivyListType)
  throws Exception
  {
    if (sourceCollection == null)
    {
      return null;
    }

    List<Object> newList = (List<Object>) ivyListType.newInstance();
    Object nextValue = null;
    for (Object nextObject : sourceCollection)
    {
      if (nextObject instanceof Map)
      {
        Map<String, Object> nextMap = (Map<String, Object>) nextObject;
        nextValue = ivyListType.getMemberClass().newInstance();
        nextValue = fillObjectInternal(nextMap, nextValue);
      }
      else if (ivyListType.getMemberClass() instanceof IJavaListClass &&
          nextObject instanceof Collection)
      {
        nextValue = createListAttribute((Collection<?>) nextObject, (IJavaListClass<?, ?>) ivyListType.getMemberClass());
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
   * A null value or a Map becomes a Record (empty for null), a collection contributes its first
   * map, and an existing Record is assigned as it is. Any other type raises an exception that is
   * reported through logError.
   */
  @SuppressWarnings("unchecked")
  private void setRecordAttribute(Object object, String fieldName, Object value)
  {
    try
    {
      if (value == null ||
          value instanceof Map<?, ?>)
      {
        setAttribute(object, fieldName, convertToRecord((Map<String, Object>) value));
      }
      else if (value instanceof Collection)
      {
        setAttribute(object, fieldName, convertToRecord((Map<String, Object>) ((Collection<?>) value).iterator().next()));
      }
      else if (value instanceof Record)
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
      logError("Could not set attribute " + fieldName + " with value " + value +
          " on object of type " + (object == null ? "null" : object.getClass().getName()), e);
    }
  }

  /**
   * A null value gives an empty Recordset, and a collection must hold maps, one per row. An
   * existing Recordset is assigned directly, and a plain string or array is reported as the wrong
   * parameter form.
   */
  @SuppressWarnings("unchecked")
  private void setRecordsetAttribute(Object object, String fieldName, Object value)
  {
    try
    {
      if (value == null ||
          value instanceof Collection<?>)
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
      logError("Could not set attribute " + fieldName + " with value " + value +
          " on object of type " + (object == null ? "null" : object.getClass().getName()), e);
    }
  }

  /**
   * Example: "agree_cb" counts as a companion when "agree" has a non-null value; when "agree" is
   * absent, "agree_cb" is reported as not found.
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
   * Compares by identity, not equals: only the very same object stored under both "Name" and
   * "name" counts. Empty keys and null values never match.
   */
  private boolean isWebServiceKeyNameBug(Map<String, Object> parameters, String key, Object value)
  {
    if (value != null && key != null && key.length() > 0)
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

      // the same value is also present under the key with the first letter's case swapped
      if (value == parameters.get(secondKey))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * A dotted attribute such as "address.street" walks the path with getFieldValue, creating
   * missing intermediate objects, and sets the last segment. Without dots the field is set
   * directly, and in both cases a script failure is rethrown as IvyScriptFieldNotFoundException.
   */
  private void setAttribute(Object object, String attribute, Object value) throws IvyScriptFieldNotFoundException
  {
    if (attribute.indexOf('.') > -1)
    {
      StringTokenizer st = new StringTokenizer(attribute, ".");
      String fieldName = st.nextToken();
      while (st.hasMoreTokens())
      {
        // initialize intermediate field value if it does not exist
        object = getFieldValue(object, fieldName);
        fieldName = st.nextToken();
      }
      try
      {
        setField(object, fieldName, value);
        return;
      }
      catch (IvyScriptException ex)
      {
        throw new IvyScriptFieldNotFoundException(object, fieldName, ex);
      }
    }
    try
    {
      setField(object, attribute, value);
      return;
    }
    catch (IvyScriptException ex)
    {
      throw new IvyScriptFieldNotFoundException(object, attribute, ex);
    }
  }

  /**
   * Appends the key and then the value of each entry, so {a="1", b="2"} gives [a, 1, b, 2] in map
   * iteration order. Each value must be a String, or the cast throws ClassCastException.
   */
  private void setupResultList(Map<String, Object> parameters, List<String> result)
  {
    for (Entry<String, Object> entry : parameters.entrySet())
    {
      result.add(entry.getKey());
      // should be single
      result.add((String)entry.getValue());
    }
  }

  /**
   * A one-element array is replaced by its element, an empty array by null, and longer arrays are
   * kept as arrays; other values are copied as they are.
   */
  private void setupResultMap(Map<String, Object> parameters, Map<String, Object> result)
  {
    for (Entry<String, Object> entry : parameters.entrySet())
    {
      Object value = entry.getValue();
      if (value instanceof Object[])
      {
        Object[] valueArray = (Object[])value;
        if (valueArray.length == 1)
        {
          value = valueArray[0];
        }
        else if (valueArray.length == 0)
        {
          value = null;
        } // else use multiple values array
      }
      result.put(entry.getKey(), value);
    }
  }

  /**
   * Iterates over a copy of the keys so that entries can be removed from the map inside the loop.
   */
  private static void removeReservedKeyWords(Map<String, Object> parameters)
  {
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
   * In FAIL mode throws a RuntimeException carrying msg and th, which aborts the current fill
   * unless a surrounding catch passes it to logError again. In LOG mode writes to the runtime log
   * and returns, so the caller continues.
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
   * Logs at info level whatever the OnError mode.
   */
  private void logInformation(String msg, Throwable th)
  {
    runtimeLog.info("ParameterMapToObjectFiller: {0}", th, msg);
  }
}
