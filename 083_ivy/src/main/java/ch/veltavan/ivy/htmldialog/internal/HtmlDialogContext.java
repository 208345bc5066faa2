/*
 * Renders the macros of an HTML dialog page: links, form controls, a datepicker snippet, and
 * attribute values. All link and reference calls are passed to one HtmlRefBuilder, which the
 * constructor builds from the session, request and process model version. The form-control macros
 * evaluate their data and initial-value expressions with the project's IvyScript engine. They
 * render markup only when the request resolves to a page request. The attribute getters go through
 * formatAttribute, which evaluates the expression, formats it by locale or by a named format, and
 * HTML-escapes the text.
 */
package ch.veltavan.ivy.htmldialog.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.htmldialog.IHtmlDialogContext;
import ch.veltavan.ivy.htmldialog.internal.macro.CheckboxMacro;
import ch.veltavan.ivy.htmldialog.internal.macro.CheckboxSelectionMacro;
import ch.veltavan.ivy.htmldialog.internal.macro.MenuMacro;
import ch.veltavan.ivy.htmldialog.internal.macro.RadioSelectionMacro;
import ch.veltavan.ivy.htmldialog.internal.ref.HtmlRefBuilder;
import ch.veltavan.ivy.htmldialog.request.IPageRequest;
import ch.veltavan.ivy.macro.MacroUtil;
import ch.veltavan.ivy.model.value.WebLink;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.request.IApplicationRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.RequestUtil;
import ch.veltavan.ivy.request.restricted.IIvyScriptContextRequest;
import ch.veltavan.ivy.scripting.dataclass.mapper.IvyScriptEngineMapper;
import ch.veltavan.ivy.scripting.format.DefaultFormatUtil;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.objects.File;
import ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.objects.util.IvyInvalidValues;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.log.Logger;
import ch.veltavan.xml.XmlUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

public class HtmlDialogContext implements IHtmlDialogContext
{
  public final static Logger LOGGER = Logger.getPackageLogger(HtmlDialogContext.class);
  /**
   * Returned in place of markup when a macro has nothing to render: outside a page request, from
   * tb, or for default and invalid attribute values.
   */
  public final static String HTML_MACRO_NO_VALUE = "";
  private final IRequest request;
  private final ISession session;
  private final Project project;
  private final HtmlRefBuilder refBuilder;
  /**
   * Runtime log of the HTML category for this process model version; the same logger is given to
   * the ref builder, so expression and link messages share one log.
   */
  protected final Logger runtimeLogger;

  /**
   * pmv is dereferenced at once, so it must not be null; request may be null, in which case
   * evaluateIvyScript returns null for every expression.
   */
  public HtmlDialogContext(ISession session, IRequest request,
          IProcessModelVersion pmv)
  {
    this.request = request;
    this.session = session;
    this.project = pmv.project();
    this.runtimeLogger = pmv.getRuntimeLog(RuntimeLogCategory.HTML);
    this.refBuilder = new HtmlRefBuilder(session, request, pmv, runtimeLogger);
  }

  /**
   * The macro methods test this for null to decide whether to render anything.
   */
  public IPageRequest getPageRequest()
  {
    return RequestUtil.getRequest(IPageRequest.class, request);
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
    // The checked expression is evaluated first and the result is passed to the macro, with no
    // additional HTML code.
    if (getPageRequest() != null)
    {
      return CheckboxMacro.getCheckbox(evaluateIvyScript(checked), fieldName, null);
    }
    return HTML_MACRO_NO_VALUE;
  }

  @Override
  public String checkbox(String checked, String fieldName, String additionalHtmlCode)
  {
    if (getPageRequest() != null)
    {
      return CheckboxMacro.getCheckbox(evaluateIvyScript(checked), fieldName, additionalHtmlCode);
    }
    return HTML_MACRO_NO_VALUE;
  }

  @Override
  public String checkboxselection(String data, String fieldName, String initValue)
  {
    if (getPageRequest() != null)
    {
      // Passes this context so the macro can use it. It passes -1 as the per-row count when none
      // is given, like the radioselection overloads.
      return CheckboxSelectionMacro.getCheckboxSelection(this, evaluateIvyScript(data), fieldName, evaluateIvyScript(initValue), -1, null);
    }
    return HTML_MACRO_NO_VALUE;
  }

  @Override
  public String checkboxselection(String data, String fieldName, int numberOfCheckboxesPerRow, String initValue)
  {
    if (getPageRequest() != null)
    {
      return CheckboxSelectionMacro.getCheckboxSelection(this, evaluateIvyScript(data), fieldName, evaluateIvyScript(initValue), numberOfCheckboxesPerRow, null);
    }
    return HTML_MACRO_NO_VALUE;
  }

  @Override
  public String checkboxselection(String data, String fieldName, int numberOfCheckboxesPerRow, String initValue, String additionalHtmlCode)
  {
    if (getPageRequest() != null)
    {
      return CheckboxSelectionMacro.getCheckboxSelection(this, evaluateIvyScript(data), fieldName, evaluateIvyScript(initValue), numberOfCheckboxesPerRow, additionalHtmlCode);
    }
    return HTML_MACRO_NO_VALUE;
  }

  @Override
  public String menu(String data, String fieldName, int menuSize, String initValue)
  {
   if (getPageRequest() != null)
    {
      // menuSize is passed unchanged; only data and initValue are evaluated as IvyScript.
      return MenuMacro.getMenu(this, evaluateIvyScript(data), fieldName, menuSize, evaluateIvyScript(initValue), null);
    }
    return HTML_MACRO_NO_VALUE;
  }

  @Override
  public String menu(String data, String fieldName, int menuSize, String initValue, String additionalHtmlCode)
  {
   if (getPageRequest() != null)
    {
      return MenuMacro.getMenu(this, evaluateIvyScript(data), fieldName, menuSize, evaluateIvyScript(initValue), additionalHtmlCode);
    }
    return HTML_MACRO_NO_VALUE;
  }

  @Override
  public String radioselection(String data, String fieldName, String initValue)
  {
    if (getPageRequest() != null)
    {
      // Unlike the checkbox selection and menu macros, the radio macro gets no reference to this
      // context.
      return RadioSelectionMacro.getRadiobuttonSelection(evaluateIvyScript(data), fieldName, evaluateIvyScript(initValue), -1, null);
    }
    return HTML_MACRO_NO_VALUE;
  }

  @Override
  public String radioselection(String data, String fieldName, int numberOfRadiosPerRow, String initValue)
  {
    if (getPageRequest() != null)
    {
      return RadioSelectionMacro.getRadiobuttonSelection(evaluateIvyScript(data), fieldName, evaluateIvyScript(initValue), numberOfRadiosPerRow, null);
    }
    return HTML_MACRO_NO_VALUE;
  }

  @Override
  public String radioselection(String data, String fieldName, int numberOfRadiosPerRow, String initValue, String additionalHtmlCode)
  {
    if (getPageRequest() != null)
    {
      return RadioSelectionMacro.getRadiobuttonSelection(evaluateIvyScript(data), fieldName, evaluateIvyScript(initValue), numberOfRadiosPerRow, additionalHtmlCode);
    }
    return HTML_MACRO_NO_VALUE;
  }

  @Override
  public String tb(String resultTableUri)
  {
    // Ignores the URI and never renders anything.
    return HTML_MACRO_NO_VALUE;
  }

  /**
   * Emits script tags in load order: jQuery, UI core, the datepicker, an optional locale script,
   * and the config script. An inline ready handler then calls setupDatepicker with the field
   * selector, CSS path, icon path and date pattern. All paths are relative.
   */
  @Override
  public String datepicker(String dateInputFieldId)
  {
    Locale contentLocale = session.getContentLocale();
    Locale formattingLocale = getFormattingLocale();
    String lang = contentLocale.getLanguage();
    String country = contentLocale.getCountry();
    // Borrows the country from the formatting locale only when the content locale has none and
    // both locales share a language. For example, content "de" with formatting "de_CH" gives
    // country "CH", so the de-CH script is tried first.
    if (StringUtils.isEmpty(country) && lang.equals(formattingLocale.getLanguage()))
    {
      country = formattingLocale.getCountry();
    }
    StringBuilder builder = new StringBuilder();
    ArrayList<String> scriptPaths = new ArrayList<>();
    scriptPaths.add("scripts/jquery/jquery.min.js");
    scriptPaths.add("scripts/jquery/jquery.ui.core.min.js");
    scriptPaths.add( "scripts/datepicker/jquery.ui.datepicker.min.js");
    // A null result adds no locale script. Otherwise the script sits after the datepicker library
    // and before the config script.
    String i18nScript = getI18nScript(lang, country);
    if (i18nScript != null)
    {
      scriptPaths.add(i18nScript);
    }

    scriptPaths.add("scripts/datepicker/datepicker.config.js");

    String cssPath = "scripts/jquery/css/redmond/jquery.ui.css";
    String iconPath = "scripts/datepicker/images/calendar.gif";

    // The date pattern comes from the formatting locale, not the content locale, and is converted
    // into jQuery's pattern syntax.
    String shortDateFormatPattern = DateFormatUtil.getDefaultDateFormatPattern(formattingLocale);
    String jQueryDateFormatPattern = DateFormatUtil.toJQueryDateFormatPattern(shortDateFormatPattern);
    // In the emitted text, each $ becomes two backslashes followed by $. Inside the single-quoted
    // JavaScript string this yields \$, so form$date is written as '#form\\$date'.
    dateInputFieldId = dateInputFieldId.replace("$", "\\\\$");
    for (String scriptPath : scriptPaths)
    {
      builder.append("<script type=\"text/javascript\" src=\"")
          .append(scriptPath)
          .append("\"></script>");
      builder.append("\n");
    }

    builder.append("<script type=\"text/javascript\">");
    // The call runs only once the document is ready.
    builder.append("$(function(){");
    builder.append("\n");
    builder.append("setupDatepicker(");
    builder.append("'#");
    builder.append(dateInputFieldId);
    builder.append("', ");
    builder.append("'");
    builder.append(cssPath);
    builder.append("', ");
    builder.append("'");
    builder.append(iconPath);
    builder.append("', ");
    builder.append("'");
    builder.append(jQueryDateFormatPattern);
    builder.append("');");
    builder.append("\n");
    builder.append(" });");
    builder.append("</script>");

    return builder.toString();
  }

  /**
   * Returns a path relative to webContent, but checks whether it exists under the project's
   * webContent folder. Plain English with a blank country needs no script, whereas en with a
   * country still goes through the lookup. For lang "fr" and country "CH", it tries
   * jquery.ui.datepicker-fr-CH.js, then jquery.ui.datepicker-fr.js.
   */
  private String getI18nScript(String lang, String country)
  {
    if ("en".equals(lang) && StringUtils.isBlank(country))
    {
      return null;
    }
    String basePath = "scripts/datepicker/i18n/jquery.ui.datepicker-";
    if (StringUtils.isNotBlank(country))
    {
      if (project.fs().root().folder("webContent").file(basePath + lang + "-"
              + country + ".js").exists())
      {
        return basePath + lang + "-" + country + ".js";
      }
    }
    if (project.fs().root().folder("webContent").file(basePath + lang + ".js").exists())
    {
      return basePath + lang + ".js";
    }
    // A missing script is logged only as info, and the datepicker is still rendered without a
    // locale script.
    LOGGER.info("Datepicker not iternationalizationed for your language " + lang
            + "(add script to webContent/scripts/datepicker/i18n)");
    return null;
  }

  @Override
  public String getDate(String attributeName)
  {
    // Uses the system date format, with no line-break conversion and no separator stripping.
    return formatAttribute(attributeName, null, Formatting.SYSTEM_DATE, false, false);
  }

  @Override
  public String getFormValue(String attributeName)
  {
    // Form values keep line breaks unconverted, and numbers lose their thousands separators,
    // unlike get.
    return formatAttribute(attributeName, null, Formatting.SYSTEM_DEFAULT, false, true);
  }

  @Override
  public String getFormValue(String attributeName, String formatName)
  {
    return formatAttribute(attributeName, formatName, Formatting.USER_SPECIFIED, false, true);
  }

  public Project getProject()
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
    Object value = evaluateIvyScript(attributeName);
    return value;
  }
  
  /**
   * Returns null for a null request or a null or empty expression. Any exception, including a
   * failed cast of the application request, is logged to the runtime log and also yields null, so
   * callers cannot tell a failure from a null result.
   */
  public Object evaluateIvyScript(String expression)
  {
    if(request == null || expression == null || expression.length() == 0)
    {
      return null;
    }
    try
    {
      // The engine is looked up from the project on each call.
      IIvyScriptEngine engine = IvyScriptEngineMapper.from(getProject());
      IApplicationRequest appRequest = RequestUtil.getRequest(IApplicationRequest.class, request);
      return engine.execute(expression, ((IIvyScriptContextRequest)appRequest).getContext(null));
    }
    catch(Exception ex)
    {
      runtimeLogger.error("Could not evaluate the expression ''{0}''", ex, expression);
    }
    return null;
  }

  @Override
  public String escape(Object obj)
  {
    if(obj == null)
    {
      return null;
    }
    String toEscape;
    IIvyScriptObjectEnvironment objectEnvironment = IIvyScriptObjectEnvironment.current();
    if(objectEnvironment != null)
    {
      toEscape = objectEnvironment.format(null, obj);
    }
    else
    {
      toEscape = obj.toString();
    }
    return escape(toEscape);
  }
  
  @Override
  public String escape(String string)
  {
    return StringEscapeUtils.escapeHtml4(string);
  }

  private Locale getFormattingLocale()
  {
    return session.getFormattingLocale();
  }

  /**
   * Evaluates the attribute expression and formats the result according to the Formatting mode. It
   * optionally strips number grouping, unescapes macros, and then HTML-escapes the text,
   * converting newlines only when convertLineBreaks is set.
   */
  private String formatAttribute(String attributeName, String formatName,
          Formatting formatting, boolean convertLineBreaks, boolean stripNumberSeparator)
  {
    Object result = getObject(attributeName);

    // Default and invalid IvyScript values render as nothing instead of as their formatted text.
    if (IvyDefaultValues.isDefaultObject(result) || IvyInvalidValues.isInvalidValue(result))
    {
      return HTML_MACRO_NO_VALUE;
    }

    String s;

    switch (formatting)
    {
      case SYSTEM_DEFAULT:
        s = DefaultFormatUtil.format(result, getFormattingLocale());
        break;

      case SYSTEM_DATE:
        s = DefaultFormatUtil.formatDate(result, getFormattingLocale());
        break;

      case USER_SPECIFIED:
        // The named format is resolved through the current object environment, not the session's
        // formatting locale.
        s = IIvyScriptObjectEnvironment.current().format(formatName, result);
        break;
      default:
        throw new IllegalArgumentException("Unknown format type: " + formatting);
    }

    String resultStr = s;
    // Only applies to Number results. For example, with de_CH formatting, "1'234.50" becomes
    // "1234.50".
    if (result instanceof Number && stripNumberSeparator)
    {
      resultStr = NumberFormatUtil.stripThousandsSeparator(resultStr, getFormattingLocale());
    }
    // Macros are unescaped before HTML escaping, so any markup the unescaping produces is escaped
    // as well.
    resultStr = MacroUtil.unescapeMacros(resultStr);
    if (convertLineBreaks)
    {
      resultStr = XmlUtil.escapeHtmlAndConvertNewline(resultStr);
    }
    else
    {
      resultStr = XmlUtil.escapeHtml(resultStr);
    }
    return resultStr;
  }

  @Override
  public String startRef(String startName)
  {
    return refBuilder.startref(startName);
  }
  
  @Override
  public WebLink startLink(String startName)
  {
    return refBuilder.startLink(startName);
  }

  /**
   * Lower-case alias that delegates to startRef, so both spellings give the same reference.
   */
  @Override
  public String startref(String startName)
  {
    return startRef(startName);
  }

  @Override
  public String startInFrameRef(String startName)
  {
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
   * Lower-case alias of taskStartRef.
   */
  @Override
  public String taskstartref(ITask taskToStart)
  {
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
  
  /**
   * Delegates to the builder's appBaseLink, so it returns the same link as appBaseLink below, not
   * appHomeLink.
   */
  @Override
  public WebLink applicationHomeLink()
  {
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
   * Selects which formatter formatAttribute applies.
   */
  private static enum Formatting
  {
    SYSTEM_DEFAULT, SYSTEM_DATE, USER_SPECIFIED;

    private Formatting()
    {
    }
  }
}
