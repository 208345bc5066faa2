package ch.veltavan.ivy.htmldialog.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.cm.IContentObject;
import ch.veltavan.ivy.htmldialog.IHtmlDialogContext;
import ch.veltavan.ivy.htmldialog.internal.ref.AbstractHtmlRefBuilder;
import ch.veltavan.ivy.htmldialog.internal.ref.ConfigHtmlRefBuilder;
import ch.veltavan.ivy.macro.MacroUtil;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.request.IProcessModelVersionRequest;
import ch.veltavan.ivy.request.restricted.IIvyScriptContextRequest;
import ch.veltavan.ivy.scripting.format.DefaultFormatUtil;
import ch.veltavan.ivy.scripting.objects.File;
import ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.objects.util.IvyInvalidValues;
import ch.veltavan.ivy.scripting.objects.util.IvyScriptObjectEnvironment;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.log.Logger;
import ch.veltavan.xml.XmlUtil;

import java.util.Locale;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Implementation of the default context to be used as default context
 * in {@link ch.veltavan.ivy.htmldialog.HtmlDialog HtmlDialog} objects or
 * the ivy.html variable in task objects.
 * <p>
 * This class is for internal use only and subject to change without notice.
 * User code that references this method anyway is outside the support
 * and backward compatibility chain. 
 * </p>
 */
public class SimpleHtmlDialogContext extends HtmlDialogContextAdapter implements IHtmlDialogContext
{
  public static final Logger LOGGER = Logger.getPackageLogger(SimpleHtmlDialogContext.class);

  /**
   * Logger for the RUNTIME_LOG_HTML category
   */
  protected final Logger runtimeLogger;
  
  
  /**
   * Create a HTML dialog context.
   * <p>
   * This class is for internal use only and subject to change without notice.
   * User code that references this method anyway is outside the support
   * and backward compatibility chain. 
   * </p>
   * @param request the request, must not be null
   * @param project the project, must not be null
   */
  public SimpleHtmlDialogContext(IProcessModelVersionRequest request, IIvyProject project) {
    super(request);
    API.checkNotNull(request, "request");
    API.checkNotNull(project, "project");
    // This keeps its own typed copy, because the base field is private and typed only as IRequest.
    this.request = request;
    this.project = project;
    // This must run before createRefBuilder, because the logger is passed to the ref builder.
    runtimeLogger = project.getProcessModelVersion().getRuntimeLog(RuntimeLogCategory.HTML);
    // createRefBuilder is overridable and is called from the constructor. An override therefore
    // runs before any subclass fields are set, and should rely only on its parameters.
    refBuilder = createRefBuilder(request, project, runtimeLogger);
  }

  protected AbstractHtmlRefBuilder createRefBuilder(IProcessModelVersionRequest request, IIvyProject project,
          Logger runtimeLogger) {
    return new ConfigHtmlRefBuilder(request, project, runtimeLogger);
  }

  private final IProcessModelVersionRequest request;
  private final IIvyProject project;
  private final AbstractHtmlRefBuilder refBuilder;
  
  protected AbstractHtmlRefBuilder getRefBuilder() {
    return refBuilder;
  }
  
  public IIvyProject getProject() {
    return project;
  }
  
  public Logger getRuntimeLogger() {
    return runtimeLogger;
  }
  
  @Override
  public String get(String attributeName) {
    return formatAttribute(attributeName, null, Formatting.SYSTEM_DEFAULT, true, false);
  }

  @Override
  public String get(String attributeName, String formatName) {
    return formatAttribute(attributeName, formatName, Formatting.USER_SPECIFIED, true, false);
  }
  
  /**
   * Get the formatted attribute value. Same as {@link #get(String, String)}.
   * 
   * @param attributeName An ivy-Script expression which should be evaluated.
   * @param format        Contains the format to be used.
   * @return Returns the evaluated and converted attribute value.
   */
  @Override
  public String getFormatted(String attributeName, String format) {
    // Delegates to get, so an override of get(String, String) also changes this method.
    return get(attributeName, format);
  }

  /**
   * Get the attribute value without converting anything. This method is used by several substitutions. With them you
   * can fill in HTML-Tags of HTML-Text which must not be escaped. The missing conversion may seem dangerous or careless
   * but it isn't. The method shouldn't be used for text output. Use the methods which do the HTML escaping instead.
   * 
   * @param attributeName An ivy-Script expression which should be evaluated.
   * @return Returns the evaluated attribute  value.
   */
  @Override
  public Object getObject(String attributeName) {
    // The value is neither formatted nor HTML-escaped. Callers that write it as text must escape
    // it themselves.
    return evaluateIvyScript(attributeName);
  }

  /**
   * Evaluate an ivy Script Expression. The context for evaluation is derived from the request.
   * 
   * @param expression The ivy Script expression which has to be evaluated.
   * @return The evaluation of the ivy Script expression or null if there is an error.
   */
  public Object evaluateIvyScript(String expression) {
    // A null or empty expression returns null without logging.
    if (request != null && expression != null && expression.length() != 0) {
      try {
        // Assumes the request also implements IIvyScriptContextRequest. A ClassCastException is
        // caught below like any other failure and yields null.
        return getProject().getIvyScriptEngine().execute(expression, ((IIvyScriptContextRequest) request).getContext(null));
      } catch (Exception ex) {
        // Evaluation failures are logged to the HTML runtime log and not rethrown, so callers
        // receive null instead of an exception.
        runtimeLogger.error("Could not evaluate the expression ''{0}''", ex, expression);
      }
    }
    return null;
  }
  
  /**
   * Escape an object as string by interpreting as string and applying {@link #escape(String)}
   * @param obj the object to escape
   * @return the escaped object as string
   */
  @Override
  public String escape(Object obj) {
    if (obj == null) {
      return null;
    }

    // If no script object environment is available, plain toString is used and no ivy formatting
    // is applied.
    IIvyScriptObjectEnvironment objectEnvironment = IvyScriptObjectEnvironment.getIvyScriptObjectEnvironment();
    String toEscape;
    if (objectEnvironment != null) {
      toEscape = objectEnvironment.format(null, obj);
    } else {
      toEscape = obj.toString();
    }
    return escape(toEscape);
  }

  /**
   * Escape a string according to HTML rules. Use it for every HTML inclusion. Otherwise the user will have the ability
   * to manipulate your HTML site or inject bogus code.
   * 
   * @param string the string to escape
   * @return Returns a string with reserved HTML characters replaced. Reserved characters are < > &.
   */
  @Override
  public String escape(String string) {
    return StringEscapeUtils.escapeHtml(string);
  }

  /**
   * Get the locale as defined by the formatting locale of the request.
   */
  protected Locale getFormattingLocale() {
    try {
      return request.getFormattingLocale();
    }
    catch (PersistencyException ex) {
      LOGGER.warn("Could not get formatting locale of request.", ex);
      // Falls back to the JVM default locale, so the output may differ from the user's locale. The
      // warning goes to the package logger, not the runtime log.
      return Locale.getDefault();
    }
  }
  
  /**
   * This enum is used to define the format which is used to format a variable
   */
  protected enum Formatting {
    /**
     * If the type of a object is known, use the default formatting
     */
    SYSTEM_DEFAULT,

    /**
     * If the type of a object is known, use the formatting which is used system-wide for dates, times and timestamps
     */
    SYSTEM_DATE,

    /**
     * Use the specified format
     */
    USER_SPECIFIED
  }
  
  /**
   * This method formats a given attribute by applying the specified formatting to it. The attribute is formatted
   * according to following logic:<br/>
   * <ul>
   * <li>If the formatting is <code>Formatting.SYSTEM_DEFAULT</code> then the attribute is formatted by the
   * {@link ch.veltavan.ivy.scripting.format.DefaultFormatUtil}</li>
   * <li>If the formatting is <code>Formatting.SYSTEM_DATE</code> then the attribute is formatted by the
   * {@link ch.veltavan.ivy.scripting.format.DefaultFormatUtil}. In detail this is useful for objects of the
   * <code>java.util.Date</code> class, java.sql.Date,
   * java.sql.Time and java.sql.Timestamp classes. But if this method is used for objects of another type then it makes
   * no difference if <code>Formatting.SYSTEM_DATE</code> or <code>Formatting.SYSTEM_DEFAULT</code> is used.</li>
   * <li>If the formatting is <code>Formatting.USER_SPECIFIED</code> then the attribute is formatted by the format
   * specified by <code>formatName</code>. The format specifications correspond to the ivy-Script specification as used
   * in dialog fields. If <code>convertLineBreaks</code> is <code>true</code> all html escapes will be escaped and "newline" +
   * "carriage return" will be converted to "&lt;br /&gt;". If <code>stripNumberSeparator</code> is <code>true</code>
   * then the character of the thousands separator will be stripped from the number.</li>
   * </ul>
   * 
   * @param attributeName Contains an ivy-Script expression which will be evaluated.
   * @param formatName Contains the format to be used as defined in the
   *          {@link ch.veltavan.ivy.scripting.format.FormatUtil}. This parameter may be null if you want to use the
   *          construct Formatting.SYSTEM_DEFAULT and other formatting types without a format definition.
   * @param formatting Defines which formatting will be used. This parameter may not be null.
   * @param convertLineBreaks If this parameter is <code>true</code> all html escapes will be escaped and "newline" +
   *          "carriage return" will be converted to "&lt;br /&gt;".
   * @param stripNumberSeparator If this parameter is <code>true</code> then the character of the thousands separator
   *          will be stripped from the number.
   * @return Returns the formatted attribute according to the specified format.
   */
  protected String formatAttribute(String attributeName, String formatName, Formatting formatting,
      boolean convertLineBreaks, boolean stripNumberSeparator) {
    Object result = getObject(attributeName);
    // Default and invalid values are rendered as an empty string, not as their textual form.
    if (IvyDefaultValues.isDefaultObject(result) || IvyInvalidValues.isInvalidValue(result)) {
      return "";
    }
    
    String resultStr;
    
    switch (formatting) {
      case SYSTEM_DEFAULT:
        resultStr = DefaultFormatUtil.format(result, getFormattingLocale());
        break;
      case SYSTEM_DATE:
        resultStr = DefaultFormatUtil.formatDate(result, getFormattingLocale());
        break;
      case USER_SPECIFIED:
        // This branch formats through the script object environment and does not pass
        // getFormattingLocale.
        resultStr = IvyScriptObjectEnvironment.getIvyScriptObjectEnvironment().format(formatName, result);
        break;
      default:
        // Unreachable with the current constants. It makes a newly added Formatting value fail
        // loudly instead of leaving resultStr unset.
        throw new IllegalArgumentException("Unknown format type: " + formatting);
    }
    
    // Only Number results are stripped. This runs after formatting, so the separator removed is
    // the one that the formatting locale produced.
    if (result instanceof Number && stripNumberSeparator) {
      resultStr = NumberFormatUtil.stripThousandsSeparator(resultStr, getFormattingLocale());
    }
    
    // Macros are unescaped before HTML escaping, so any characters restored here are still escaped
    // below. The output is always HTML-escaped.
    resultStr = MacroUtil.unescapeMacros(resultStr);
    
    // Both get overloads pass true here and false for stripNumberSeparator.
    if (convertLineBreaks) {
      resultStr = XmlUtil.escapeHtmlAndConvertNewline(resultStr);
    } else {
      resultStr = XmlUtil.escapeHtml(resultStr);
    }
    
    return resultStr;
  }

  /**
   * Link methods are delegated to the ref builder. Methods not overridden here, such as ref, wr,
   * menu and checkbox, still throw from HtmlDialogContextAdapter.
   */
  @Override
  public String startref(String startName) {
    return refBuilder.startref(startName);
  }
  
  @Override
  public String fileref(File file) {
    return refBuilder.fileref(file);
  }
  
  @Override
  public String fileref(String path, boolean isTemporary) {
    return refBuilder.fileref(path, isTemporary);
  }
  
  @Override
  public String coref(IContentObject co) {
    return refBuilder.coref(co);
  }
  
  @Override
  public String coref(String cmsUri) {
    return refBuilder.coref(cmsUri);
  }
  
  @Override
  public String taskstartref(ITask taskToStart) {
    return refBuilder.taskstartref(taskToStart);
  }
  
  @Override
  public String applicationHomeRef() {
    return refBuilder.applicationHomeRef();
  }

  @Override
  public String processStartListRef() {
    return refBuilder.processStartListRef();
  }
  
  @Override
  public String taskListRef() {
    return refBuilder.taskListRef();
  }

  @Override
  public String loginRef() {
    return refBuilder.loginRef();
  }
  
}
