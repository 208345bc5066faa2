/*
 * Request bound to one process model version. It answers questions about the process model,
 * project, script engine, script context and runtime log by delegating to that version and its
 * project, and it caches the process model and the script context after first use. pushContext and
 * popContext extend the base request's thread context with two things: an ivy script object
 * environment built at construction, and the current process model version. Code running inside
 * the request sees both. A static helper formats localized messages with MessageFormat after
 * escaping stray apostrophes.
 */
package ch.veltavan.ivy.request.impl;

import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.request.IProcessModelVersionRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.restricted.variable.RequestContextFactoryImpl;
import ch.veltavan.ivy.scripting.dataclass.mapper.IvyScriptEngineMapper;
import ch.veltavan.ivy.scripting.dataclass.restricted.BaseContextFactory;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.objects.util.IvyScriptObjectEnvironmentContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.log.Logger;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class ProcessModelVersionRequest extends ApplicationRequest implements IProcessModelVersionRequest
{
  /**
   * Matches a lone apostrophe that is not part of a doubled pair and does not sit right after a
   * closing or before an opening brace. It also must not be followed, without an intervening
   * opening brace, by a closing brace, so quotes inside a placeholder pattern are left alone.
   */
  private final static Pattern SINGLE_QUOTE_REGEX = Pattern.compile("(?<!'|\\})'(?!'|\\{|[^{]*})");

  /**
   * Protected and assignable so subclasses can fill it in later; TaskRequest derives it from its
   * task when it is null.
   */
  protected IProcessModelVersion pmv;
  private IProcessModel pm;
  private IIvyScriptContext context;
  private final IvyScriptObjectEnvironment ivyScriptObjectEnvironment;

  public ProcessModelVersionRequest(IProcessModelVersion aProcessModelVersion, ISession session)
  {
    // Empty request path and no parameters.
    this(aProcessModelVersion, "", Collections.<String, Object> emptyMap(), session);
  }

  protected ProcessModelVersionRequest(IProcessModelVersion aProcessModelVersion, String aRequestPath, Map<String, Object> someParameters, ISession session)
  {
    super(aRequestPath, someParameters, aProcessModelVersion.getApplication(), session);
    this.pmv = aProcessModelVersion;
    this.ivyScriptObjectEnvironment = new IvyScriptObjectEnvironment(aProcessModelVersion, session);
  }

  @Override
  public IProcessModelVersion getProcessModelVersion()
  {
    return pmv;
  }

  @Override
  public IProcessModel getProcessModel()
  {
    // Looked up once through getProcessModelVersion, so a subclass override of that method decides
    // which version is used.
    if (pm == null)
    {
      pm = getProcessModelVersion().getProcessModel();
    }
    return pm;
  }
  
  @Override
  public Project project()
  {
    return getProcessModelVersion().project();
  }

  @Override
  public IIvyScriptContext getContext(IResponse response) throws IvyScriptException
  {
    // Built once from the project and reused for the rest of this request. TaskRequest relies on
    // this by writing the ivy variable back into the same context object.
    if (context == null)
    {
      context = RequestContextFactoryImpl.createContextFor(project());
    }
    return context;
  }

  @Override
  public IIvyScriptEngine getScriptEngine()
  {
    return IvyScriptEngineMapper.from(project());
  }

  @Override
  public Logger getRuntimeLog(RuntimeLogCategory category)
  {
    return getProcessModelVersion().getRuntimeLog(category);
  }

  public static String replacePlaceholder(Object[] someValues, String aMessage, Locale aLocale)
  {
    // Doubling the lone quotes keeps MessageFormat from treating them as quoting marks. For
    // example, "Don't show {0}" becomes "Don''t show {0}", and formatting with "x" gives "Don't
    // show x" instead of swallowing the placeholder.
    String message = SINGLE_QUOTE_REGEX.matcher(aMessage).replaceAll("''");
    MessageFormat messageFormat = new MessageFormat(message, aLocale);
    return messageFormat.format(someValues);
  }

  protected IIvyScriptContext getIvyScriptBaseContext()
  {
  	return BaseContextFactory.get(getProcessModelVersion());
  }
  
  @Override
  public void pushContext()
  {
    super.pushContext();
    IvyScriptObjectEnvironmentContext.pushIvyScriptObjectEnvironment(ivyScriptObjectEnvironment);
    // Pushed after the base request and script environment, so the version is current for
    // everything the request runs.
    IApplicationConfigurationManager.instance().pushCurrentProcessModelVersion(this.pmv);
  }

  @Override
  public void popContext()
  {
    // The version is popped before the script environment, the reverse of their push order.
    super.popContext();
    IApplicationConfigurationManager.instance().popCurentProcessModelVersion();
    IvyScriptObjectEnvironmentContext.popIvyScriptObjectEnvironment();
  }
}
