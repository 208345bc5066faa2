/*
 * Expands macros in a template string through the CMS of the current project, and returns the
 * template unchanged whenever expansion cannot take place. If a session is current, it expands
 * directly. Otherwise, if an HTTP request is available, it temporarily pushes the application's
 * system-user session with the request locale, expands, and then restores the previous state. Each
 * expansion builds an IvyScript context whose ivy variable holds a SimpleCmsIvyEnvironment
 * wrapping the project's CMS, and creates a stateful expander from MacroExpanderFactory over that
 * context and the project's script engine.
 */
package ch.veltavan.ivy.macro;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.java.IvyScriptEngineProvider;
import ch.veltavan.ivy.macro.simple.ISimpleMacroExpander;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.log.Logger;
import ch.veltavan.util.servlet.http.HttpServletRequestContext;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;

/**
 * Expands simple macros through the CMS of the current project.
 */
public class SimpleMacroExpander implements ISimpleMacroExpander
{
  private static final Logger LOGGER = Logger.getClassLogger(ISimpleMacroExpander.class);

  /**
   * Injected. It must be set before expand is called.
   */
  @Inject
  private ISecurityManager securityManager;

  @Override
  public String expand(String template)
  {
    // A current session already exists, so no temporary session is needed.
    if (securityManager.getCurrentSession() != null)
    {
      return expandInternal(template);
    }

    HttpServletRequest request = getHttpServletRequest();
    // With no session and no HTTP request there is no locale or session to borrow, so the raw
    // template is returned.
    if (request == null)
    {
      return template;
    }
    return expandWithTempSession(template, request);
  }

  private String expandInternal(String template)
  {
    Project project = Project.current();
    // Without a current project there is no CMS to resolve macros against.
    if (project == null)
    {
      return template;
    }
    try
    {
      // A new script context and expander are built on every call. Nothing is cached between
      // calls.
      IStatefulMacroExpander macroExpander = getMacroExpanderFor(project.model());
      return macroExpander.expandMacros(template);
    }
    catch (Exception ex)
    {
      // Any failure is logged as a warning and the raw template is returned, so callers of expand
      // never see an exception from expansion.
      LOGGER.warn("Failed to expand macro in '"+ template + "'.", ex);
      return template;
    }
  }

  private String expandWithTempSession(String template, HttpServletRequest request)
  {
    Project project = Project.current();
    if (project == null)
    {
      return template;
    }
    ISecurityContext securityContext = project.app().securityContext();
    // The cast to ISessionInternal is needed to reach the content locale info of the system-user
    // session.
    ISessionInternal session = (ISessionInternal)securityContext.sessions().systemUser();
    // Sets the request's locale so that CMS content resolves in the client's language while
    // expanding.
    session.getContentLocaleInfo().request(request.getLocale());

    // The session is pushed before the try block. The finally block clears the locale and pops the
    // session, so the shared system session never keeps this request's locale and the session
    // stack stays balanced even when expansion throws.
    securityManager.pushCurrentSession(session);
    try
    {
      return expandInternal(template);
    }
    finally
    {
      session.getContentLocaleInfo().request(null);
      securityManager.popCurrentSession();
    }
  }

  private HttpServletRequest getHttpServletRequest()
  {
    return HttpServletRequestContext.current();
  }

  private IStatefulMacroExpander getMacroExpanderFor(ProjectModel project) throws IvyScriptException
  {
    ContentManagementSystem cms = ContentManagementManager.instance().cms(project);
    IIvyScriptContext scriptContext = creatIvyProxyContext(
            IvyScriptEngineProvider.of(project).getClassRepository(),
            new SimpleCmsIvyEnvironment(cms));

    IIvyScriptEngine engine = IvyScriptEngineProvider.of(project);
    return MacroExpanderFactory.createMacroExpanderWithState(scriptContext, engine);
  }

  private IIvyScriptContext creatIvyProxyContext(IIvyScriptClassRepository repo, SimpleCmsIvyEnvironment ivyObject)
          throws IvyScriptException
  {
    IIvyScriptContext context = IvyScriptContextFactory.createIvyScriptContext();
    IIvyClass<?> myIvyClass = repo.getIvyClassOf(ivyObject);
    // The variable is declared with the Ivy class of the environment object, so scripts can reach
    // its public cms field through the ivy variable.
    String ivy = IvyScriptProcessVariables.IVY.getVariableName();
    context.declareVariable(ivy, myIvyClass);
    context.setObject(ivy, ivyObject);
    return context;
  }

  /**
   * Object bound to the ivy script variable. Its public final cms field is what macro scripts
   * read.
   */
  public static class SimpleCmsIvyEnvironment
  {
    public final ContentManagementSystem cms;

    public SimpleCmsIvyEnvironment(ContentManagementSystem cms)
    {
      this.cms = cms;
    }
  }
}
