/*
 * Rewrites a field's business-calendar configuration. convertBusinessCalendar parses the config
 * text into properties and hands each one to a meta's convert. That call either copies the
 * property into a new property set or turns a calendar-name property into script and returns its
 * expression. The meta's cleanup then rewrites the copied values using all collected expressions,
 * and the new set is serialized back to text. findMeta picks the meta from the field's info class
 * name and a source aspect. The expression list is filled only during the loop and read only in
 * cleanup, so cleanup must come after every property is converted.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.process.acl.zports.ZTextPortReader;
import ch.veltavan.ivy.process.acl.zports.ZTextPortWriter;
import ch.veltavan.util.SortedProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public final class BusinessCalendarConverter
{

  private BusinessCalendarConverter()
  {
  }

  /**
   * Returns the rebuilt config text; model changes such as CaseMeta's script edit happen as side
   * effects of the convert calls.
   */
  static String convertBusinessCalendar(ZFacade zFacade, ZField field, String config, AbstractMeta meta)
  {
    List<PrefixToBusinessCalendarExpression> prefixToBusinessCalExpressions = new ArrayList<>();
    SortedProperties oldProperties = FormatConversionHelper.toProperties(config);
    SortedProperties newProperties = new SortedProperties();
    
    // The entry order of oldProperties decides how TaskMeta merges values that land under the same
    // key.
    for (Map.Entry<Object, Object> entry : oldProperties.entrySet())
    {
      String propertyName = entry.getKey().toString();
      String value = entry.getValue().toString();
      
      PrefixToBusinessCalendarExpression prefixToCalendarExpression =
              meta.convert(newProperties, zFacade, field, propertyName, value);
      // A null result means the property was copied unchanged, merged, or dropped because its
      // calendar name was blank.
      if (prefixToCalendarExpression != null)
      {
        prefixToBusinessCalExpressions.add(prefixToCalendarExpression);
      }
    }
    // Runs after the loop because rewriting a task's properties needs both the full new set and
    // every recorded calendar expression.
    meta.cleanup(newProperties, prefixToBusinessCalExpressions);
    return FormatConversionHelper.toString(newProperties);
  }

  /**
   * Both the info class name and the source aspect must match. Returns null when nothing matches; if
   * several match, findAny may return any of them.
   */
  static AbstractMeta findMeta(List<AbstractMeta> metas, ZField field, String sourceAspect)
  {
    return metas.stream()
            .filter(m -> m.getZClassId().equals(field.getZClass().getInfoClassName()))
            .filter(m -> m.getSourceAspect().equals(sourceAspect))
            .findAny()
            .orElse(null);
  }

  /**
   * Pairs a task-name prefix with the calendar-name expression found for it. A null prefix, as
   * CaseMeta produces, matches every property name in getBusinessCalendarExpressionForProperty.
   */
  private final static class PrefixToBusinessCalendarExpression
  {
    private final String prefix;
    private final String expression;

    private PrefixToBusinessCalendarExpression(String prefix, String expression)
    {
      this.prefix = prefix;
      this.expression = expression;
    }
  }

  /**
   * zClassId and sourceAspect are the keys findMeta matches on; targetAspect names the place where
   * the generated script is written. The default cleanup leaves the properties untouched.
   */
  protected abstract static class AbstractMeta
  {
    private final String zClassId;
    private final String sourceAspect;
    protected final String targetAspect;

    protected AbstractMeta(String zClassId, String sourceAspect, String targetAspect)
    {
      this.zClassId = zClassId;
      this.sourceAspect = sourceAspect;
      this.targetAspect = targetAspect;
    }

    /**
     * 
     * @param newProperties the properties to which the converted business calendar expressions are inserted
     * @param zFacade facade to operate on the model
     * @param zField the field's data where the business calendar is contained
     * @param propertyName current property's name
     * @param propertyValue current property's value
     * @return converted business calendar expression. Null if expression doesn't need any adjustion or isn't used at all
     */
    abstract PrefixToBusinessCalendarExpression convert(SortedProperties newProperties, ZFacade zFacade, ZField zField,
            String propertyName, String propertyValue);

    void cleanup(SortedProperties sortedProperties, List<PrefixToBusinessCalendarExpression> prefixToBusinessCalExpressions)
    {
    }

    public String getZClassId()
    {
      return zClassId;
    }

    public String getSourceAspect()
    {
      return sourceAspect;
    }
  }

  /**
   * Handles case data: the calendar name is moved out of the properties and into script on the
   * field's target aspect.
   */
  protected final static class CaseMeta extends AbstractMeta
  {
    protected CaseMeta(String zClassId, String targetAspect)
    {
      super(zClassId, "caseData", targetAspect);
    }

    @Override
    PrefixToBusinessCalendarExpression convert(SortedProperties newProperties, ZFacade zFacade, ZField zField,
            String propertyName, String propertyValue)
    {
      // The calendar-name property is never copied, so it disappears from the config even when
      // blank. Any other property is copied, and a later value for the same key overwrites an
      // earlier one.
      if ("businessCalendarName".equals(propertyName))
      {
        if (StringUtils.isNotBlank(propertyValue))
        {
          // Edits the model immediately during convert, not in cleanup.
          appendScriptToAspect(zFacade, zField, propertyValue);
          return new PrefixToBusinessCalendarExpression(null, propertyValue);
        }
      }
      else
      {
        newProperties.put(propertyName, propertyValue);
      }
      return null;
    }

    private void appendScriptToAspect(ZFacade zFacade, ZField zField, String script)
    {
      ZTextPortReader reader = new ZTextPortReader(zField);
      String alreadyInscribedValue = reader.getAspect(targetAspect, "");
      // Existing text is kept, and a newline is added only when there was prior text, so a first
      // script gets no leading blank line.
      if(StringUtils.isNotEmpty(alreadyInscribedValue))
      {
        alreadyInscribedValue += "\n";
      }

      ZTextPortWriter writer = new ZTextPortWriter(zFacade, zField);
      writer.setAspect(targetAspect, alreadyInscribedValue + createScript(script));
    }

    /**
     * The property value is inserted verbatim as an expression. For the value "\"CH\"" the result
     * is String calendarName = "CH"; followed by a line that sets ivy.cal.get(calendarName) when
     * the name is initialized and null otherwise.
     */
    private static String createScript(String script)
    {
      StringBuilder builder = new StringBuilder();
      builder.append("String calendarName = "+script+";\n");
      builder.append("ivy.case.setBusinessCalendar(calendarName is initialized ? ivy.cal.get(calendarName) : null);");
      return builder.toString(); 
    }
  }
  
  /**
   * Handles task data. Each BIZCALNAME property becomes a setter at the start of that task's
   * SCRIPT property.
   */
  protected final static class TaskMeta extends AbstractMeta
  {
    /**
     * Matches ivy.cal. with optional spaces around the dots, unless get( follows. Calls that
     * already pick a calendar, including the setters this class inserts, are therefore left alone.
     */
    private static final Pattern IVY_CAL_CALLS = Pattern.compile("\\bivy\\s*\\.\\s*cal\\s*\\.\\s*(?!get\\()");
    
    public TaskMeta(String zClassId)
    {
      super(zClassId, "taskData", "SCRIPT");
    }

    @Override
    PrefixToBusinessCalendarExpression convert(SortedProperties newProperties, ZFacade zFacade, ZField zField,
            String propertyName, String propertyValue)
    {
      // Example: "t1BIZCALNAME" gives the task prefix "t1", and the setter goes into "t1SCRIPT".
      if (propertyName.endsWith("BIZCALNAME"))
      {
        if (StringUtils.isNotBlank(propertyValue))
        {
          String businessCalendarNameExpression = propertyValue;
          String taskName = StringUtils.removeEnd(propertyName, "BIZCALNAME");
          
          String expression = "";
          // A trimmed literal null becomes a plain null argument instead of ivy.cal.get(null).
          if ("null".equals(StringUtils.trimToEmpty(businessCalendarNameExpression)))
          {
            expression = "null";
          }
          else
          {
            expression = "ivy.cal.get("+ businessCalendarNameExpression+")";
          }

          String setter = "task.setBusinessCalendar(" + expression + ");";
          Object existingScript = newProperties.get(taskName + targetAspect);
          // The setter goes in front of any script already stored under the key. When the SCRIPT
          // property arrives later, the branch below appends it after the setter, so the setter
          // comes first in either order.
          newProperties.put(taskName + targetAspect, existingScript == null ? setter : setter + "\n" + existingScript);
          
          return new PrefixToBusinessCalendarExpression(taskName, businessCalendarNameExpression);
        }
      }
      else
      {
        Object existingSetter = newProperties.get(propertyName);
        // Values arriving under a key already present are joined with a newline instead of
        // replacing it.
        newProperties.put(propertyName, existingSetter == null ? propertyValue : existingSetter + "\n" + propertyValue);
      }
      return null;
    }
    
    @Override
    void cleanup(SortedProperties newProperties, List<PrefixToBusinessCalendarExpression> prefixToBusinessCalExpressions)
    {
      // Example: with prefix "t1" and expression "\"CH\"", the value ivy.cal.isWorkDay(d) in
      // "t1SCRIPT" becomes ivy.cal.get("CH").isWorkDay(d). Only keys that already exist are
      // rewritten, and only when the text actually changed.
      for (Map.Entry<Object, Object> entry : newProperties.entrySet())
      {
        String propertyName = entry.getKey().toString();
        String businessCalendarExpression = getBusinessCalendarExpressionForProperty(propertyName, prefixToBusinessCalExpressions);
        if (businessCalendarExpression != null)
        {
          String value = entry.getValue().toString();
          
          Matcher matcher = IVY_CAL_CALLS.matcher(value);
          String newValue = matcher.replaceAll("ivy.cal.get("+businessCalendarExpression+").");
          if (!Objects.equals(newValue, value))
          {
            newProperties.put(propertyName, newValue);
          }
        }
      }
    }

    /**
     * The first entry in list order whose prefix is null or starts the property name wins; null
     * means no calendar applies.
     */
    private static String getBusinessCalendarExpressionForProperty(String propertyName, List<PrefixToBusinessCalendarExpression> prefixToBusinessCalExpressions)
    {
      for (PrefixToBusinessCalendarExpression exp : prefixToBusinessCalExpressions)
      {
        if (exp.prefix == null || StringUtils.startsWith(propertyName, exp.prefix))
        {
          return exp.expression;
        }
      }
      return null;
    }
  }
}
