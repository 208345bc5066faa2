/*
 * Binds a request to one project: the constructor looks up the owning application by the project's
 * application id and builds a script-object environment from the project's model version. The
 * script context, script engine and runtime log all come from the project or its model, and the
 * script context is built on first use and then reused. pushContext layers the environment and the
 * project onto the thread context after the base request context, and popContext removes them
 * after the base pop.
 */
package ch.veltavan.ivy.request.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.application.project.context.ProjectContext;
import ch.veltavan.ivy.java.IvyScriptEngineProvider;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.ProjectRequest;
import ch.veltavan.ivy.request.restricted.variable.RequestContextFactoryImpl;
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

public class ProjectRequestImpl extends ApplicationRequest implements ProjectRequest
{
  /**
   * Matches a lone apostrophe that is not part of a doubled quote and not inside a placeholder,
   * meaning the text after it does not reach a '}' before any '{'. Example: in "it's {0}" the
   * apostrophe matches, while "''" and "{0,choice,'x'}" are left alone.
   */
  private static final Pattern SINGLE_QUOTE_REGEX = Pattern.compile("(?<!'|\\})'(?!'|\\{|[^{]*})");
  
  protected Project project;
  private IIvyScriptContext context;
  private final IvyScriptObjectEnvironment ivyScriptObjectEnvironment;
  
  public ProjectRequestImpl(Project project, ISession session)
  {
    // Uses an empty path and an empty parameter map.
    this(project, "", Collections.<String, Object>emptyMap(), session);
  }
  
  protected ProjectRequestImpl(Project project, String requestPath, Map<String, Object> parameters, ISession session)
  {
    // orElseThrow throws NoSuchElementException when the repository has no application with the
    // project's application id.
    super(requestPath, parameters, IApplicationRepository.instance().findById(project.app().id()).orElseThrow(), session);
    this.project = project;
    this.ivyScriptObjectEnvironment = new IvyScriptObjectEnvironment(IProcessModelVersion.of(project.model()), session);
  }

  /**
   * @return the project of this request
   */
  @Override
  public Project project()
  {
    return this.project;
  }

  /**
   * @return the model of the project
   */
  @Override
  public ProjectModel projectModel()
  {
    return project.model();
  }

  @Override
  public IIvyScriptContext getContext(IResponse response) throws IvyScriptException
  {
    // The context is built once from the project of the model version and then returned on every
    // call, whatever response is passed.
    if (context == null)
    {
      context = RequestContextFactoryImpl.createContextFor(IProcessModelVersion.of(projectModel()).project());
    }
    return context;
  }
  
  @Override
  public IIvyScriptEngine getScriptEngine()
  {
    return IvyScriptEngineProvider.of(projectModel());
  }
  
  @Override
  public Logger getRuntimeLog(RuntimeLogCategory category)
  {
    return this.project().getRuntimeLog(category);
  }
  
  public static String replacePlaceholder(Object[] data, String format, Locale loc)
  {
    // Doubling lone apostrophes makes MessageFormat print them literally instead of opening a
    // quoted section. For example, data {"Bob"} with "it's {0}" becomes "it''s {0}" and formats to
    // "it's Bob".
    String singleQuoteEscapedFormat = SINGLE_QUOTE_REGEX.matcher(format).replaceAll("''");
    MessageFormat messageFormat = new MessageFormat(singleQuoteEscapedFormat, loc);
    return messageFormat.format(data);
  }
  
  protected IIvyScriptContext getIvyScriptBaseContext() {
    return BaseContextFactory.get(project());
  }
  
  @Override
  public void pushContext()
  {
    // The base request is pushed first, so the environment and the project are stacked on top of
    // it.
    super.pushContext();
    IvyScriptObjectEnvironmentContext.pushIvyScriptObjectEnvironment(ivyScriptObjectEnvironment);
    ProjectContext.push(project);
  }
  
  @Override
  public void popContext()
  {
    // The base context is popped first, then the project, then the script-object environment.
    super.popContext();
    ProjectContext.pop();
    IvyScriptObjectEnvironmentContext.popIvyScriptObjectEnvironment();
  }
  
}
