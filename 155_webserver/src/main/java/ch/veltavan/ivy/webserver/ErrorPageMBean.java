/*
 * Backs the error page: every value comes from attributes of the current JSF request map, such as
 * the exception, status code, request URI, servlet name, application name, session and error
 * report URL. The exception is read from an Ivy-specific attribute first and from the standard
 * servlet attribute second, and most getters derive from it: BPM error data via BpmErrorAccessor,
 * the message, the cause chain, the stack trace and, for IIvyException, thread-local values. When
 * no exception is stored, the getters return empty strings, empty lists, false or Void.class
 * instead of failing. A static last start URL is kept apart from the request data and is shared by
 * all instances.
 */
package ch.veltavan.ivy.webserver;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.restricted.EndUserErrorDetails;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.HierarchicElement;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.webserver.internal.exception.BpmErrorAccessor;
import ch.veltavan.log.Logger;
import ch.veltavan.util.ExceptionUtil;
import ch.veltavan.util.IIvyException;

import com.google.inject.ProvisionException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;

/**
 * Backbean which renders the Ivy error page in case of an HTTP error on the servlethandlers
 */
@PublicAPI(IvyScriptVisibility.ADVANCED)
public class ErrorPageMBean 
{
  private static final Logger LOGGER = Logger.getLogger(ErrorPageMBean.class);
  
  /**
   * Static, so one value is shared by every instance and every request in the JVM, and each setter
   * call overwrites it for all of them.
   */
  private static String lastStartUrl;
  
  public boolean isIvyException()
  {
    return getException() instanceof IIvyException;
  }
  
  public BpmError getError()
  {
    return new BpmErrorAccessor(getException()).getError();
  }
  
  public String getPath()
  {
    // For a hierarchic element the path is the nameOrPid of its parent, and a Process reports its
    // own nameOrPid; any other element, or none, gives null.
    BaseElement errorElement = new BpmErrorAccessor(getException()).getErrorElement();
    if (errorElement instanceof HierarchicElement)
    {
      BaseElement parent = ((HierarchicElement) errorElement).getParent();
      return parent.format().nameOrPid();
    }
    else if (errorElement instanceof ch.veltavan.ivy.process.model.Process)
    {
      return errorElement.format().nameOrPid();
    }
    
    return null;
  }

  public boolean hasException()
  {
    if(getException() != null)
    {
      return true;
    }
    return false;
  }
  
  public String getExceptionId()
  {
    if(isIvyException())
    {
      return ((IIvyException)getException()).getId();
    }
    return "";
  }
  
  public boolean isShowDetails()
  {
    try
    {
      // Any exception from the injector lookup or the details check is logged and treated as "hide
      // details", so the page still renders.
      IApplicationConfigurationManager applicationManager = DiCore.getGlobalInjector().getInstance(
              IApplicationConfigurationManager.class);
      return EndUserErrorDetails.shouldShowErrorDetailsToEndUser();
    }
    catch(Exception ex)
    {
      LOGGER.error("Could not evaluate if error details should be shown.", ex);
      return false;
    }
  }
  
  public String getMessage()
  {
    // A BPM error takes precedence; the raw exception message is used only when no BPM error is
    // found.
    BpmError error = getError();
    if (error != null)
    {
      return getMessageInContext(error);
    }
    
    if(hasException())
    {
      String msg = ExceptionUtil.getMessage(getException());
      // When details are hidden, a Guice ProvisionException is reduced to a fixed short text
      // instead of its own message.
      if (!isShowDetails() && getException() instanceof ProvisionException)
      {
        msg = "Unable to provision";
      }
      return msg;
    }
    return "";
  }

  private String getMessageInContext(BpmError error)
  {
    ISecurityManager securityManager = DiCore.getGlobalInjector().getInstance(ISecurityManager.class);
    // The error message is evaluated with the request's session pushed as current, and the finally
    // block pops it so the session stack stays balanced even if getErrorMessage throws.
    securityManager.pushCurrentSession(getSession());
    try
    {
      return error.getErrorMessage();
    }
    finally
    {
      securityManager.popCurrentSession();
    }
  }
  
  public List<Throwable> getCausedBy()
  {
    List<Throwable> causedBy = new ArrayList<Throwable>();
    
    if (!hasException())
    {
      return causedBy;
    }
    
    // The chain starts at the cause, so the top-level exception is not listed, and a BpmError
    // cause is replaced by its technical cause. Example: E caused by BpmError B, whose technical
    // cause is IOException I, which is caused by X, gives [I, X].
    Throwable cause = getException().getCause();
    if (cause instanceof BpmError)
    {
      cause = ((BpmError)cause).getTechnicalCause();
    }
    while (cause!=null)
    {
      causedBy.add(cause);
      cause = cause.getCause();
    }
    return causedBy;
  }
  
  public List<Map.Entry<String, String>> getThreadLocalValues()
  {
    if(!isIvyException())
    {
      return Collections.emptyList();
    }
    
    IIvyException exception = (IIvyException) getException();
    List<Map.Entry<String, String>> threadLocalValues = new ArrayList<Map.Entry<String, String>>();
    Map<String, String> threadLocalValuesMap = ExceptionUtil.getThreadLocalValues(exception);
    // The entries are copied into a new list, in the map's iteration order.
    threadLocalValues.addAll(threadLocalValuesMap.entrySet());
    return threadLocalValues;
  }
  
  public String getStackTrace()
  {
    if(!hasException())
    {
      return "";
    }
    StringWriter writer = new StringWriter();
    // With autoflush on, the trace is already in the StringWriter when toString reads it.
    getException().printStackTrace(new PrintWriter(writer, true));
    return writer.toString();
  }
  
  public int getStatusCode()
  {
    // A missing status code defaults to 500.
    Integer statusCode = (Integer) getRequestParameter("javax.servlet.error.status_code");
    if(statusCode == null)
    {
      return 500;
    }
    return statusCode;
  }

  public String getRequestUri()
  {
    return (String) getRequestParameter("javax.servlet.error.request_uri");
  }

  public String getServletName()
  {
    return (String) getRequestParameter("javax.servlet.error.servlet_name");
  }

  public String getApplicationName()
  {
    Object applicationName = getRequestParameter("ch.veltavan.ivy.webserver.ApplicationName");
    if (applicationName == null)
    {
      // "?" marks an unknown application instead of null.
      return "?";
    }
    return (String) applicationName;
  }

  public Class<?> getExceptionType()
  {
    if(hasException())
    {
      return getException().getClass();
    }
    // Void.class stands for "no exception", so the result is never null.
    return Void.class;
  }

  public static String getLastStartUrl()
  {
    return lastStartUrl;
  }
  
  public static void setLastStartUrl(String newLastStartUrl)
  {
    lastStartUrl = newLastStartUrl;
  }

  public String getErrorReportUrl()
  {
    return (String) getRequestParameter("ch.veltavan.ivy.webserver.ErrorReportUrl");
  }

  private Throwable getException()
  {
    // Ivy's own attribute wins over the servlet one, so when both are set the Ivy exception is the
    // one reported.
    Object exception = getRequestParameter("ch.veltavan.ivy.webserver.ErrorException");
    if (exception != null)
    {
      return (Throwable) exception;
    }
    
    return (Throwable) getRequestParameter("javax.servlet.error.exception"); // java exception
  }

  private ISession getSession()
  {
    return (ISession) getRequestParameter("ch.veltavan.ivy.user.session");
  }
  
  private Object getRequestParameter(String name)
  {
    // Every request-data getter goes through here, so they all need an active FacesContext on the
    // calling thread.
    return FacesContext.getCurrentInstance().getExternalContext().getRequestMap().get(name);
  }
}
