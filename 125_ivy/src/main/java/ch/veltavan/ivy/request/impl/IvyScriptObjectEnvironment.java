/*
 * Formats values for scripts and gives the file areas and application name for one process model
 * version and session. format takes a config name or a MessageFormat pattern. Lists and arrays
 * become Object arrays, which are either joined as a bracketed list or passed to MessageFormat.
 * Single objects go through a formatter from the application's format manager. Formatting runs
 * through Sudo.call, and formatting failures are logged to the runtime log and give an empty
 * string.
 */
package ch.veltavan.ivy.request.impl;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.format.IFormatManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.scripting.dataclass.mapper.IvyScriptEngineMapper;
import ch.veltavan.ivy.scripting.dataclass.restricted.BaseContextFactory;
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
   * Matches a single quote that has no quote on either side, is not right after a closing brace,
   * and is not followed by an opening brace or by text that reaches a closing brace without an
   * opening one. This lets quotes inside a {..} placeholder keep their meaning.
   */
  private final static Pattern SINGLE_QUOTE_REGEX = Pattern.compile("(?<!'|\\})'(?!'|\\{|[^{]*})");

  private final IProcessModelVersion pmv;
  private final ISession session;

  /**
   * Fetched from the application on first use and then reused by this instance.
   */
  private IFormatManager formatConfigManager;

  public IvyScriptObjectEnvironment(IProcessModelVersion pmv, ISession session)
  {
    this.pmv = pmv;
    this.session = session;
  }

  @Override
  public String format(final String configNameOrPattern, final Object obj)
  {
    try
    {
      // A String with no config is returned unchanged, skipping Sudo and the format manager.
      if (configNameOrPattern == null && obj instanceof String)
      {
        return (String) obj;
      }
      if (IvyDefaultValues.isDefaultObject(obj))
      {
        return IvyDefaultValues.DEFAULT_STRING;
      }
      return Sudo.call(() ->
      {
        Locale formattingLocale = session.getFormattingLocale();
        Object[] array = null;
        // Lists and arrays of any component type are copied into an Object array, with primitives
        // boxed. For example, int[]{1, 2} becomes Object[]{1, 2}.
        if (obj instanceof List)
        {
          array = ((List<?>) obj).toArray(new Object[0]);
        }
        if (obj != null && obj.getClass().isArray())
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
          // An exception from formatting is logged as a warning, and an empty string is returned
          // instead of the exception being thrown.
          return "";
        }
      });

    }
    catch (Exception ex)
    {
      // Exceptions that escape Sudo.call are rethrown wrapped unchecked.
      throw new RuntimeException(ex);
    }
  }

  private String format(Object obj, String configNameOrPattern, Locale formatLocale)
          throws FormatConfigException
  {
    if (obj != null)
    {
      IFormatManager manager = getFormatConfigurationManager();
      if (manager != null)
      {
        IFormatter formatter =
                manager.getFormatter(obj.getClass(), configNameOrPattern, formatLocale);
        // Script formatters get the process model version's base script context and engine before
        // they format.
        if (formatter instanceof IScriptFormatter)
        {
          IIvyScriptContext baseContext = getIvyScriptBaseContext();
          IIvyScriptEngine engine = getIvyScriptEngine();
          ((IScriptFormatter) formatter).setup(baseContext, engine);
        }
        if (formatter != null)
        {
          return formatter.format(obj);
        }
      }

      // With no manager or no formatter, toString is used. A null object gives an empty string.
      return obj.toString();
    }
    return "";
  }

  private String format(Object[] array, String pattern, Locale formatLocale)
          throws FormatConfigException
  {
    // With no pattern, each element is formatted with no config and the results are joined.
    // Elements a and b give "[a, b]", and a null element shows as an empty entry.
    if (StringUtils.isEmpty(pattern))
    {
      // array.toString()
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
    try
    {
      return replacePlaceholder(array, pattern, formatLocale);
    }
    catch (Exception ex)
    {
      // A pattern MessageFormat cannot handle is logged as an error and gives an empty string.
      getRuntimeLog(RuntimeLogCategory.MACRO).log(Level.ERROR, "Invalid message format: {0}", ex,
              new Object[] {pattern});
      return "";
    }
  }

  public static String replacePlaceholder(Object[] array, String pattern, Locale formatLocale)
  {
    // Quotes are doubled first because MessageFormat treats a lone quote as opening quoted text.
    // Without this, "it's {0}" with [x] would print "its {0}"; with it, the result is "it's x".
    pattern = SINGLE_QUOTE_REGEX.matcher(pattern).replaceAll("''");
    MessageFormat messageFormat = new MessageFormat(pattern, formatLocale);
    return messageFormat.format(array);
  }

  @Override
  public File getFileArea()
  {
    try
    {
      return getApplication().getFileArea();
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
      // The session on the current thread is used first, and the constructor's session only when
      // none is current.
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
      return getApplication().getName();
    }
    catch (PersistencyException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  private Logger getRuntimeLog(RuntimeLogCategory macro)
  {
    return pmv.getRuntimeLog(macro);
  }

  private IApplication getApplication()
  {
    return pmv.getApplication();
  }

  private ISession getSession()
  {
    return session;
  }

  private IFormatManager getFormatConfigurationManager()
  {
    if (formatConfigManager == null)
    {
      formatConfigManager = IFormatManager.get(pmv.getApplication());
    }
    return formatConfigManager;
  }

  private IIvyScriptContext getIvyScriptBaseContext()
  {
    return BaseContextFactory.get(pmv);
  }

  private IIvyScriptEngine getIvyScriptEngine()
  {
    return IvyScriptEngineMapper.from(pmv.project());
  }
}
