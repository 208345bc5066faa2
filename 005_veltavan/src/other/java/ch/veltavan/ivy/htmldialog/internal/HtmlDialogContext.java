/*
 * Implements the context that HTML dialog pages call to build links, form controls and formatted
 * values. Every link and reference method hands off to one HtmlRefBuilder, which the constructor
 * creates from the same session, request, project and runtime log. The form-control macros
 * evaluate their data and initial-value expressions as ivyScript. They render only when the
 * request resolves to a page request, and otherwise return the empty constant. The value getters
 * evaluate an attribute expression, format it with the session's formatting locale or a named
 * format, and HTML-escape the result.
 */
package ch.veltavan.ivy.htmldialog.internal;

import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.htmldialog.IHtmlDialogContext;
import ch.veltavan.ivy.htmldialog.internal.macro.CheckboxMacro;
import ch.veltavan.ivy.htmldialog.internal.macro.CheckboxSelectionMacro;
import ch.veltavan.ivy.htmldialog.internal.macro.MenuMacro;
import ch.veltavan.ivy.htmldialog.internal.macro.RadioSelectionMacro;
import ch.veltavan.ivy.htmldialog.internal.ref.HtmlRefBuilder;
import ch.veltavan.ivy.htmldialog.request.IPageRequest;
import ch.veltavan.ivy.java.IvyScriptEngineProvider;
import ch.veltavan.ivy.macro.MacroUtil;
import ch.veltavan.ivy.model.value.WebLink;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.request.IApplicationRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.RequestUtil;
import ch.veltavan.ivy.request.restricted.IIvyScriptContextRequest;
import ch.veltavan.ivy.scripting.format.DefaultFormatUtil;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.objects.File;
import ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.objects.util.IvyInvalidValues;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

public class HtmlDialogContext implements IHtmlDialogContext
{
  /**
   * Package logger, used only for the missing datepicker i18n message. Evaluation errors go to the
   * project's runtime log instead.
   */
  public static final Logger LOGGER = Logger.getPackageLogger(HtmlDialogContext.class);

  /**
   * Returned by every macro when there is no page request, by formatAttribute for default or
   * invalid values, and always by tb.
   */
  public final static String HTML_MACRO_NO_VALUE = "";

  /**
   * May be null, in which case evaluateIvyScript returns null and every value getter yields the
   * empty string.
   */
  private final IRequest request;
  private final ISession session;
  private final ProjectModel project;
  private final HtmlRefBuilder refBuilder;
  protected final Logger runtimeLogger;

  public HtmlDialogContext(ISession session, IRequest request, Project project)
  {
    this.request = request;
    this.session = session;
    this.project = project.model();
    // Must be assigned before the builder is created on the next line, because the builder
    // receives it. Reading a blank final field before it is assigned would not compile.
    runtimeLogger = project.getRuntimeLog(RuntimeLogCategory.HTML);
    refBuilder = new HtmlRefBuilder(session, request, project, runtimeLogger);
  }

  /**
   * A non-null result is the gate that every form-control macro checks before rendering.
   */
  public IPageRequest getPageRequest()
  {
    return RequestUtil.getRequest(IPageRequest.class, this.request);
  }

  @Override
  public String ref(String linkName)
  {
    return refBuilder.ref(linkName);
  }

  @Override
  public String wr(String relativeWebContentUrl)
  {
    return refBuilder.wr(relativeWebContentUrl);
  }

  @Override
  public String checkbox(String checked, String fieldName)
  {
    if (getPageRequest() != null)
    {
      // Only the checked expression is evaluated. The field name is passed through unchanged, and
      // null means no additional HTML.
      return CheckboxMacro.getCheckbox( evaluateIvyScript(checked), fieldName, null );
    }
    else
    {
      return HTML_MACRO_NO_VALUE;
    }
  }

  @Override
  public String checkbox(String checked, String fieldName, String additionalHtmlCode)
  {
    if (getPageRequest() != null)
    {
      return CheckboxMacro.getCheckbox( evaluateIvyScript(checked), fieldName, additionalHtmlCode);
    }
    else
    {
      return HTML_MACRO_NO_VALUE;
    }
  }

  @Override
  public String checkboxselection(String data, String fieldName, String initValue)
  {
    if (getPageRequest() != null)
    {
      // This overload takes no per-row count, so it passes -1. Both the data and the initial value
      // are evaluated as ivyScript before the macro sees them.
      return CheckboxSelectionMacro.getCheckboxSelection(this,  evaluateIvyScript(data), fieldName, evaluateIvyScript(initValue), -1, null);
    }
    else
    {
      return HTML_MACRO_NO_VALUE;
    }
  }

  @Override
  public String checkboxselection(String data, String fieldName, int numberOfCheckboxesPerRow, String initValue)
  {
    if (getPageRequest() != null)
    {
      return CheckboxSelectionMacro.getCheckboxSelection(
              this,
              evaluateIvyScript(data), fieldName,
              evaluateIvyScript(initValue), numberOfCheckboxesPerRow, null);
    }
    else
    {
      return HTML_MACRO_NO_VALUE;
    }
  }

  @Override
  public String checkboxselection(String data, String fieldName, int numberOfCheckboxesPerRow, String initValue, String additionalHtmlCode)
  {
    if (getPageRequest() != null)
    {
      return CheckboxSelectionMacro.getCheckboxSelection(
              this, evaluateIvyScript(data), fieldName,
              evaluateIvyScript(initValue), numberOfCheckboxesPerRow, additionalHtmlCode);
    }
    else
    {
      return HTML_MACRO_NO_VALUE;
    }
  }

  @Override
  public String menu(String data, String fieldName, int menuSize, String initValue)
  {
    if (getPageRequest() != null)
    {
      return MenuMacro.getMenu(this, evaluateIvyScript(data), fieldName, menuSize, evaluateIvyScript(initValue), null);
    }
    else
    {
      return HTML_MACRO_NO_VALUE;
    }
  }

  @Override
  public String menu(String data, String fieldName, int menuSize, String initValue, String additionalHtmlCode)
  {
    if (getPageRequest() != null)
    {
      return MenuMacro.getMenu(this, evaluateIvyScript(data), fieldName, menuSize, evaluateIvyScript(initValue), additionalHtmlCode);
    }
    else
    {
      return HTML_MACRO_NO_VALUE;
    }
  }

  @Override
  public String radioselection(String data, String fieldName, String initValue)
  {
    if (getPageRequest() != null)
    {
      // Unlike the checkbox selection and menu macros, the radio macro is not given this context.
      // It receives only the evaluated values.
      return RadioSelectionMacro.getRadiobuttonSelection(evaluateIvyScript(data), fieldName, evaluateIvyScript(initValue), -1, null);
    }
    else
    {
      return HTML_MACRO_NO_VALUE;
    }
  }

  @Override
  public String radioselection(String data, String fieldName, int numberOfRadiosPerRow, String initValue)
  {
    if (getPageRequest() != null)
    {
      return RadioSelectionMacro.getRadiobuttonSelection(evaluateIvyScript(data), fieldName, evaluateIvyScript(initValue), numberOfRadiosPerRow, null);
    }
    else
    {
      return HTML_MACRO_NO_VALUE;
    }
  }

  @Override
  public String radioselection(String data, String fieldName, int numberOfRadiosPerRow, String initValue, String additionalHtmlCode)
  {
    if (getPageRequest() != null)
    {
      return RadioSelectionMacro.getRadiobuttonSelection(evaluateIvyScript(data), fieldName, evaluateIvyScript(initValue), numberOfRadiosPerRow, additionalHtmlCode);
    }
    else
    {
      return HTML_MACRO_NO_VALUE;
    }
  }

  /**
   * @return always return an empty string
   */
  @Override
  public String tb(String resultTableUri)
  {
    // The URI is ignored.
    return HTML_MACRO_NO_VALUE;
  }

  @Override
  public String datepicker(String dateInputFieldId)
  {
    // Both locales come from the session. The content locale picks the i18n script, and the
    // formatting locale picks the date pattern.
    Locale contentLocale = session.getContentLocale();
    Locale formattingLocale = getFormattingLocale();
    String lang = contentLocale.getLanguage();
    String country = contentLocale.getCountry();

    // if the content locale does not specify a country we use the one from the formatting
    // locale if the language is identical
    if (StringUtils.isEmpty(country) && lang.equals(formattingLocale.getLanguage()))
    {
      country = formattingLocale.getCountry();
    }

    // write html header
    StringBuilder builder = new StringBuilder();

    // Order matters because each jQuery UI file extends what was loaded before it. The i18n script
    // comes after the datepicker plugin, and the config script comes last.
    ArrayList<String> scriptPaths = new ArrayList<String>();
    scriptPaths.add("scripts/jquery/jquery.min.js");
    scriptPaths.add("scripts/jquery/jquery.ui.core.min.js");
    scriptPaths.add("scripts/datepicker/jquery.ui.datepicker.min.js");

    // add project defined i18n script
    String i18nScript = getI18nScript(lang, country);
    if (i18nScript != null)
    {
      scriptPaths.add(i18nScript);
    }

    // add default datepicker init script
    scriptPaths.add("scripts/datepicker/datepicker.config.js");

    String cssPath = "scripts/jquery/css/redmond/jquery.ui.css";
    String iconPath = "scripts/datepicker/images/calendar.gif";

    // convert java date format pattern to jQueryUI format
    String shortDateFormatPattern = DateFormatUtil.getDefaultDateFormatPattern(formattingLocale);
    // The pattern comes from the formatting locale, not the content locale, so the date format and
    // the language of the labels can differ.
    String jQueryDateFormatPattern = DateFormatUtil.toJQueryDateFormatPattern(shortDateFormatPattern);

    // 'replace' escapes $ with a backslash \. Example: replace $ with \$
    // so '#id' references the html input field with id "Table1$capacity" not the text element "capacity" inside the id "Table1"
    dateInputFieldId = dateInputFieldId.replace("$", "\\\\$");

    for (String scriptPath : scriptPaths)
    {
      builder.append("<script type=\"text/javascript\" src=\"");
      builder.append(scriptPath);
      builder.append("\"></script>");
      // append newline because generated html would look very ugly
      builder.append("\n");
    }

    // write html body
    builder.append("<script type=\"text/javascript\">");
    // The setup call runs once the document is ready. It gets four quoted arguments in a fixed
    // order: selector, CSS path, icon path, jQuery date pattern.
    builder.append("$(function(){");
    builder.append("\n");
    builder.append("setupDatepicker(");

    // parameter 1: dateInputFieldId
    builder.append("'#");
    builder.append(dateInputFieldId);
    builder.append("', ");

    // parameter 2: cssPath
    builder.append("'");
    builder.append(cssPath);
    builder.append("', ");

    // parameter 3: iconPath
    builder.append("'");
    builder.append(iconPath);
    builder.append("', ");

    // parameter 4: shortDateFormatPattern
    builder.append("'");
    builder.append(jQueryDateFormatPattern);
    builder.append("');");
    builder.append("\n");
    builder.append(" });");
    builder.append("</script>");
    return builder.toString();
  }

  /**
   * Gets the datepicker i18n script of the project for the given language and country
   * and logs a message if no script file exists.
   * 
   * @return the script path, or {@code null} if no script is needed or found
   */
  private String getI18nScript(String lang, String country)
  {
    // English without a country gets no i18n script, so the plugin's own texts are used.
    if ("en".equals(lang) && StringUtils.isBlank(country))
    {
      // no extra script for english without country
      return null;
    }

    // Existence is checked under the project's webContent folder, but the returned path omits that
    // folder, so it is relative in the same way as the other script paths.
    String basePath = "scripts/datepicker/i18n/jquery.ui.datepicker-";
    // webContent/scripts/datepicker/i18n/jquery.ui.datepicker-de-CH
    if (StringUtils.isNotBlank(country))
    {
      if (project.fs().root().folder("webContent").file(basePath + lang + "-" + country + ".js").exists())
      {
        return basePath + lang + "-" + country + ".js";
      }
    }

    // webContent/scripts/datepicker/i18n/jquery.ui.datepicker-en
    if (project.fs().root().folder("webContent").file(basePath + lang + ".js").exists())
    {
      return basePath + lang + ".js";
    }
    // Returning null just leaves the i18n script out, and the datepicker is still emitted.
    LOGGER.info("Datepicker not iternationalizationed for your language " + lang + "(add script to webContent/scripts/datepicker/i18n)");
    return null;
  }

  @Override
  public String getDate(String attributeName)
  {
    // formatAttribute flags: getDate uses the date formatter, with no line-break conversion and no
    // separator stripping.
    return formatAttribute(attributeName, null, Formatting.SYSTEM_DATE, false, false);
  }

  @Override
  public String getFormValue(String attributeName)
  {
    // Form values keep line breaks as they are and remove thousands separators from Number
    // results.
    return formatAttribute(attributeName, null, Formatting.SYSTEM_DEFAULT, false, true);
  }

  @Override
  public String getFormValue(String attributeName, String formatName)
  {
    return formatAttribute(attributeName, formatName, Formatting.USER_SPECIFIED, false, true);
  }

  public ProjectModel getProject()
  {
    return project;
  }

  public Logger getRuntimeLogger()
  {
    return runtimeLogger;
  }

  @Override
  public String get(String attributeName)
  {
    // Display values turn newlines into HTML line breaks and keep thousands separators.
    return formatAttribute(attributeName, null, Formatting.SYSTEM_DEFAULT, true, false);
  }

  @Override
  public String get(String attributeName, String formatName)
  {
    return formatAttribute(attributeName, formatName, Formatting.USER_SPECIFIED, true, false);
  }

  @Override
  public Object getObject(String attributeName)
  {
    // Returns the raw evaluation result without any formatting or escaping, so null means either a
    // null result or a failed evaluation.
    return evaluateIvyScript(attributeName);
  }

  /**
   * Evaluates an expression in ivyScript context
   * 
   * @return the result of the evaluation
   */
  public Object evaluateIvyScript(String expression)
  {
    // A null request or a null or empty expression returns null without touching the engine.
    if ((request == null) || (expression == null) || (expression.length() == 0))
    {
      return null;
    }
    try
    {
      // The engine is looked up for this project on every call.
      IIvyScriptEngine engine = IvyScriptEngineProvider.of(getProject());
      IApplicationRequest appRequest = request.getRequest(IApplicationRequest.class);
      // The application request must also implement IIvyScriptContextRequest. If it does not, or
      // the lookup returns null, the resulting exception is caught below.
      return engine.execute(expression, ((IIvyScriptContextRequest) appRequest).getContext(null));
    }
    catch (Exception ex)
    {
      // Failures are logged to the project runtime log and end in null, so callers cannot tell
      // them apart from a null result.
      runtimeLogger.error("Could not evaluate the expression ''{0}''", ex, expression);
    }

    return null;
  }

  @Override
  public String escape(Object obj)
  {
    // Null stays null and is not turned into an empty string.
    if (obj == null)
    {
      return null;
    }

    IIvyScriptObjectEnvironment objectEnvironment = IIvyScriptObjectEnvironment.current();
    String toEscape;
    if (objectEnvironment != null)
    {
      // With an object environment the object is formatted with no format name. Without one,
      // toString is used.
      toEscape = objectEnvironment.format(null, obj);
    }
    else
    {
      toEscape = obj.toString();
    }
    // toEscape is declared as String, so this calls the String overload rather than recursing.
    return escape(toEscape);
  }

  @Override
  public String escape(String string)
  {
    // HTML 4 entity escaping of the whole string. A null input gives null.
    return StringEscapeUtils.escapeHtml4(string);
  }

  private Locale getFormattingLocale()
  {
    return session.getFormattingLocale();
  }

  private String formatAttribute(String attributeName, String formatName, Formatting formatting, boolean convertLineBreaks, boolean stripNumberSeparator)
  {
    // Pipeline: evaluate, drop default or invalid values, format, strip separators for numbers,
    // unescape macros, then HTML-escape. Escaping comes last, so whatever the unescape step yields
    // is still escaped for HTML.
    Object result = getObject(attributeName);
    if (IvyDefaultValues.isDefaultObject(result) || IvyInvalidValues.isInvalidValue(result))
    {
      return HTML_MACRO_NO_VALUE;
    }
    else
    {

      String resultStr;
      switch (formatting)
      {
        case SYSTEM_DEFAULT:
          resultStr = DefaultFormatUtil.format(result, getFormattingLocale());
          break;
        case SYSTEM_DATE:
          resultStr = DefaultFormatUtil.formatDate(result, getFormattingLocale());
          break;
        case USER_SPECIFIED:
          // Unlike escape(Object), this path has no toString fallback. It uses the current object
          // environment with the caller's format name.
          resultStr = IIvyScriptObjectEnvironment.current().format(formatName, result);
          break;
        default:
          // Unreachable with the three constants shown. It only fires if a constant is added
          // without a case here.
          throw new IllegalArgumentException("Unknown format type: " + formatting);
      }

      // Applies only when the evaluated object is a Number. Separators are removed from the
      // already formatted text according to the formatting locale.
      if ((result instanceof Number) && (stripNumberSeparator == true))
      {
        resultStr = NumberFormatUtil.stripThousandsSeparator(resultStr, getFormattingLocale());
      }

      resultStr = MacroUtil.unescapeMacros(resultStr);

      if (convertLineBreaks == true)
      {
        // Only the get overloads take this branch.
        resultStr = XmlUtil.escapeHtmlAndConvertNewline(resultStr);
      }
      else
      {
        resultStr = XmlUtil.escapeHtml(resultStr);
      }
      return resultStr;
    }
  }

  @Override
  public String startRef(String startName)
  {
    // The builder's method name is lower case. startref below is an alias that routes back through
    // here.
    return refBuilder.startref(startName);
  }

  @Override
  public WebLink startLink(String startName)
  {
    return refBuilder.startLink(startName);
  }

  /**
   * @see #startRef(String)
   */
  @Override
  public String startref(String startName)
  {
    return startRef(startName);
  }

  @Override
  public String startInFrameRef(String startName)
  {
    // Same as startRef, but uses the builder's frame variant.
    return refBuilder.startrefFrame(startName);
  }

  @Override
  public WebLink startInFrameLink(String startName)
  {
    return refBuilder.startInFrameLink(startName);
  }

  @Override
  public String fileref(File file)
  {
    return refBuilder.fileref(file);
  }

  @Override
  public WebLink fileLink(File file)
  {
    return refBuilder.fileLink(file);
  }

  /**
   * The flag is passed through to the builder, which decides how temporary files are referenced.
   */
  @Override
  public String fileref(String path, boolean isTemporary)
  {
    return refBuilder.fileref(path, isTemporary);
  }

  @Override
  public WebLink fileLink(String path, boolean isTemporary)
  {
    return refBuilder.fileLink(path, isTemporary);
  }

  @Override
  public String coref(ContentObject co)
  {
    return refBuilder.coref(co);
  }

  @Override
  public WebLink coLink(ContentObject co)
  {
    return refBuilder.coLink(co);
  }

  @Override
  public String coref(String cmsUri)
  {
    return refBuilder.coref(cmsUri);
  }

  @Override
  public WebLink coLink(String cmsPath)
  {
    return refBuilder.coLink(cmsPath);
  }

  @Override
  public String taskStartRef(ITask taskToStart)
  {
    return refBuilder.taskstartref(taskToStart);
  }

  /**
   * @see #taskStartRef(ITask)
   */
  @Override
  public String taskstartref(ITask taskToStart)
  {
    // Lower-case alias, so both spellings end in the same builder call.
    return taskStartRef(taskToStart);
  }

  @Override
  public String taskStartInFrameRef(ITask taskToStart)
  {
    return refBuilder.taskstartrefFrame(taskToStart);
  }

  @Override
  public String applicationHomeRef()
  {
    return refBuilder.applicationHomeRef();
  }

  @Override
  public WebLink applicationHomeLink()
  {
    // Calls the same builder method as appBaseLink, so both return the same link. It does not call
    // appHomeLink.
    return refBuilder.appBaseLink();
  }
  
  @Override
  public WebLink appBaseLink()
  {
    return refBuilder.appBaseLink();
  }
  
  @Override
  public WebLink appHomeLink()
  {
    return refBuilder.appHomeLink();
  }

  @Override
  public WebLink baseLink()
  {
    return refBuilder.baseLink();
  }
  
  @Override
  public WebLink homeLink()
  {
    return refBuilder.homeLink();
  }

  @Override
  public String processStartListRef()
  {
    return refBuilder.processStartListRef();
  }

  @Override
  public WebLink processStartListLink()
  {
    return refBuilder.processStartListLink();
  }

  @Override
  public String taskListRef()
  {
    return refBuilder.taskListRef();
  }

  @Override
  public WebLink taskListLink()
  {
    return refBuilder.taskListLink();
  }

  @Override
  public String loginRef()
  {
    return refBuilder.loginRef();
  }

  @Override
  public WebLink loginLink()
  {
    return refBuilder.loginLink();
  }

  @Override
  public WebLink userNotificationSettingsLink()
  {
    return refBuilder.userNotificationSettingsLink();
  }

  @Override
  public WebLink viewLink(String viewPath)
  {
    return refBuilder.viewLink(viewPath);
  }

  /**
   * Chooses which formatter formatAttribute applies. USER_SPECIFIED is the only one that uses the
   * format name.
   */
  private static enum Formatting
  {
    SYSTEM_DEFAULT,
    SYSTEM_DATE,
    USER_SPECIFIED
  }

}
