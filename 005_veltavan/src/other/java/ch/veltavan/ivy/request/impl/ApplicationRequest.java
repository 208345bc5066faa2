/*
 * Binds a request to an application and a session rather than to a process, and takes its locales
 * and security context from them. pushContext layers the session, application and security context
 * on top of the base request context, and popContext removes them in reverse. The two calls must
 * therefore be paired around the work done for the request.
 */
package ch.veltavan.ivy.request.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.context.ApplicationContext;
import ch.veltavan.ivy.request.IApplicationRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.restricted.IIvyScriptContextRequest;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.di.SecurityContextContext;
import ch.veltavan.ivy.security.restricted.di.SessionContext;

import java.util.Locale;
import java.util.Map;

public class ApplicationRequest extends Request implements IApplicationRequest, IIvyScriptContextRequest
{

  private final Application application;
  private final ISession session;

  public ApplicationRequest(String requestPath, Map<String,Object> parameters, Application application, ISession session)
  {
    super(requestPath, parameters);
    // Only the session is checked for null; the locale lookups and pushContext depend on it.
    API.checkParameterNotNull(session, "session");
    this.application = application;
    this.session = session;
  }

  @Override
  public ISession getSession()
  {
    return session;
  }

  @Override
  public Application getApplication()
  {
    return application;
  }

  @Override
  public ISecurityContext getSecurityContext()
  {
    return application.securityContext();
  }
  
  @Override
  public Locale getFormattingLocale()
  {
    // Both locales come from the session, not from the application.
    return session.getFormattingLocale();
  }

  @Override
  public Locale getContentLocale()
  {
    return session.getContentLocale();
  }

  @Override
  public void pushContext()
  {
    super.pushContext();

    SessionContext.push(this.session);
    ApplicationContext.push(this.application);
    SecurityContextContext.push(application.securityContext());
  }

  @Override
  public void popContext()
  {
    // Pops in the reverse order of pushContext, so each context stack gets back the entry it
    // pushed.
    SecurityContextContext.pop();
    ApplicationContext.pop();
    SessionContext.pop();

    super.popContext();
  }

  @Override
  public IIvyScriptContext getContext(IResponse response) throws IvyScriptException
  {
    return null;
  }

  @Override
  public IIvyScriptEngine getScriptEngine()
  {
    return null;
  }

  @Override
  protected String getDisplayString()
  {
    // The display text is just the request path.
    return getRequestPath();
  }

}
