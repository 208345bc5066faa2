/*
 * Request tied to one application and a required session. Locales come from the session and the
 * security context from the application. Pushing the context puts the base request, then the
 * session, the application and its security context on their thread contexts. Popping removes them
 * in reverse. No script context or engine is offered: both getters return null.
 */
package ch.veltavan.ivy.request.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.restricted.di.ApplicationContext;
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

/**
 * <b>Application specific </b> {@link IRequest} base implementation.
 */
public class ApplicationRequest extends Request implements IApplicationRequest, IIvyScriptContextRequest
{
  private final IApplication application;
  private final ISession session;

  public ApplicationRequest(String requestPath, Map<String, Object> parameters, IApplication application, ISession session)
  {
    super(requestPath, parameters);
    // Only the session is checked. getSecurityContext and pushContext call into the application,
    // so it must be set before either is used.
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
  public IApplication getApplication()
  {
    return application;
  }

  @Override
  public ISecurityContext getSecurityContext()
  {
    return application.getSecurityContext();
  }

  @Override
  public Locale getFormattingLocale()
  {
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
    // The base request is pushed first, before the session, application and security context.
    super.pushContext();
    SessionContext.push(session);
    ApplicationContext.push(application);
    SecurityContextContext.push(application.getSecurityContext());
  }

  @Override
  public void popContext()
  {
    // Pops run in the reverse of the push order, so each per-thread stack gets back its prior top.
    SecurityContextContext.pop();
    ApplicationContext.pop();
    SessionContext.pop();
    super.popContext();
  }

  @Override
  protected String getDisplayString()
  {
    return getRequestPath();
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

}
