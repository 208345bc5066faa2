/*
 * Formats values into strings for IvyScript, using the application's format configuration and the
 * session's formatting locale; it also supplies the application's file area, the session's
 * temporary file area and the application name. format turns lists and arrays into Object arrays,
 * then either joins them into a bracketed list or feeds them to a MessageFormat pattern. Single
 * values go to a formatter chosen by type, config name or pattern, and locale. Script-based
 * formatters get the project's shared base script context and engine before use, and formatting
 * failures are logged to the project's MACRO runtime log and give an empty string instead of an
 * exception.
 */
package ch.veltavan.ivy.request.impl;

import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.java.IvyScriptEngineProvider;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.format.IFormatManager;
import ch.veltavan.ivy.scripting.format.FormatConfigException;
import ch.veltavan.ivy.scripting.format.IFormatter;
import ch.veltavan.ivy.scripting.format.IScriptFormatter;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.session.SessionFiles;
import ch.veltavan.log.Logger;

import java.io.File;
import java.lang.reflect.Array;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Level;

public class IvyScriptObjectEnvironment implements IIvyScriptObjectEnvironment
{
  /**
   * Matches a single quote that is not doubled, does not follow a closing brace, does not start a
   * placeholder and is not inside one; in "It's {0}" the quote matches, while in "{0,number,'#'}"
   * neither quote does.
   */
  private final static Pattern SINGLE_QUOTE_REGEX = Pattern.compile("(?<!'|\\})'(?!'|\\{|[^{]*})");

  private final Project project;
  private final ISession session;
  /**
   * Looked up on first use and then kept in this field.
   */
  private IFormatManager formatConfigManager;

  public IvyScriptObjectEnvironment(Project project, ISession session)
  {
    this.project = project;
    this.session = session;
  }

  @Override
  public String format(final String configNameOrPattern, final Object obj)
  {
    try
    {
      // A plain string with no config name or pattern is returned unchanged.
      if ((configNameOrPattern == null) && (obj instanceof String))
      {
        return (String) obj;
      }

      if (IvyDefaultValues.isDefaultObject(obj))
      {
        return IvyDefaultValues.DEFAULT_STRING;
      }
      // The formatting runs through Sudo.call; any exception escaping it is wrapped in a
      // RuntimeException below.
      return Sudo.call(()-> {
        Locale formattingLocale = session.getFormattingLocale();
        Object[] array = null;
        // A List is copied to an array, and a Java array, including a primitive array, is copied
        // element by element through reflection, so both take the array path.
        if (obj instanceof List)
        {
          array = ((List<?>) obj).toArray(new Object[0]);
        }
        if ((obj != null) && obj.getClass().isArray())
        {
          array = new Object[Array.getLength(obj)];
          for (int i = 0; i < array.length; i++)
          {
            array[i] = Array.get(obj, i);
          }
        }
  
        try
        {
          if (array != null)
          {
            return format(array, configNameOrPattern, formattingLocale);
          }
          else
          {
            return format(obj, configNameOrPattern, formattingLocale);
          }
        }
        catch (Exception ex)
        {
          getRuntimeLog(RuntimeLogCategory.MACRO).log(Level.WARN,
                  "Error while formatting Object \"{0}\" with config name or pattern \"{1}\"", ex,
                  new Object[] {obj, configNameOrPattern});
          // Returns an empty string instead of failing the calling script.
          return "";
        }
      });
    }
    catch(Exception ex)
    {
      throw new RuntimeException(ex);
    }
  }

  private String format(Object obj, String configNameOrPattern, Locale formatLocale) throws FormatConfigException
  {
    if (obj != null)
    {
      IFormatManager manager = getFormatConfigurationManager();
      if (manager != null)
      {
        // The formatter is chosen by the object's runtime class, not its declared type.
        IFormatter<?> formatter = manager.getFormatter(obj.getClass(), configNameOrPattern, formatLocale);
        if (formatter instanceof IScriptFormatter)
        {
          // Script formatters need the base context and engine before format is called on them.
          IIvyScriptContext baseContext = getIvyScriptBaseContext();
          IIvyScriptEngine engine = getIvyScriptEngine();
          ((IScriptFormatter) formatter).setup(baseContext, engine);
        }
        if (formatter != null)
        {
          @SuppressWarnings("unchecked")
          String formatted = ((IFormatter<Object>) formatter).format(obj);
          return formatted;
        }
      }
      // Without a format manager or a matching formatter, the object's own toString is used.
      return obj.toString();
    }
    return "";
  }

  private String format(Object[] array, String pattern, Locale formatLocale) throws FormatConfigException
  {
    // Without a pattern, each element is formatted on its own and the results are joined, so a
    // list of 1 and 2 gives "[1, 2]" when the formatters give "1" and "2".
    if (StringUtils.isEmpty(pattern))
    {
      StringBuilder builder = new StringBuilder(512);
      boolean first = true;
      builder.append('[');
      for (Object obj : array)
      {
        if (!first)
        {
          builder.append(", ");
        }
        first = false;

        builder.append(format(obj, null, formatLocale));
      }
      builder.append(']');
      return builder.toString();
    }
    else
    {
      try
      {
        // With a pattern, the elements become MessageFormat arguments; e.g. the pattern "{0} of
        // {1}" with [3, 5] gives "3 of 5".
        return replacePlaceholder(array, pattern, formatLocale);
      }
      catch (Exception ex)
      {
        getRuntimeLog(RuntimeLogCategory.MACRO).log(Level.ERROR, "Invalid message format: {0}", ex, new Object[] {pattern});
        return "";
      }
    }
  }

  /**
   * Escapes single quotes that are not part of a placeholder and formats the
   * given array with the resulting message format pattern.
   */
  public static String replacePlaceholder(Object[] array, String pattern, Locale formatLocale)
  {
    // Doubling the quote keeps a literal apostrophe, so "It's {0}" with ["x"] prints "It's x"
    // instead of MessageFormat treating the quote as the start of quoted text.
    pattern = SINGLE_QUOTE_REGEX.matcher(pattern).replaceAll("''");
    MessageFormat messageFormat = new MessageFormat(pattern, formatLocale);
    return messageFormat.format(array);
  }

  @Override
  public File getFileArea()
  {
    try
    {
      return getApplication().paths().files().toFile();
    }
    catch (PersistencyException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  @Override
  public File getTempFileArea()
  {
    try
    {
      // Prefers the session of the current thread and falls back to the session given at
      // construction.
      ISession s = ISession.current();
      if (s == null)
      {
        s = getSession();
      }
      return SessionFiles.pathOf(s).toFile();
    }
    catch (PersistencyException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  @Override
  public String getApplicationName()
  {
    try
    {
      return getApplication().name();
    }
    catch (PersistencyException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  private Logger getRuntimeLog(RuntimeLogCategory macro)
  {
    return this.project.getRuntimeLog(macro);
  }

  private Application getApplication()
  {
    return this.project.app();
  }

  private ISession getSession()
  {
    return this.session;
  }

  private IFormatManager getFormatConfigurationManager()
  {
    if (formatConfigManager == null)
    {
      formatConfigManager = IFormatManager.get(project.app());
    }
    return formatConfigManager;
  }

  private IIvyScriptContext getIvyScriptBaseContext()
  {
    return BaseContextFactory.get(project);
  }

  private IIvyScriptEngine getIvyScriptEngine()
  {
    return IvyScriptEngineProvider.of(project.model());
  }

}
