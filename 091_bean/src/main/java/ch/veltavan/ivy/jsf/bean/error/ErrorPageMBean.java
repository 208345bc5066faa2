/*
 * Request-scoped JSF bean backing the error page. It reads the failing Throwable, the session, the
 * application and the servlet error attributes from the current request map, and derives display
 * values from them. BpmErrorAccessor turns the exception into a BpmError and its process element,
 * and IIvyException.firstIvyCause supplies the id, creation time and thread-local values. Every
 * getter re-reads the request map on each call, so the bean keeps no state of its own and call
 * order does not matter.
 */
package ch.veltavan.ivy.jsf.bean.error;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.restricted.EndUserErrorDetails;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.HierarchicElement;
import ch.veltavan.ivy.request.restricted.LastDesignerProcessStartHolder;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.restricted.di.SessionContext;
import ch.veltavan.ivy.webserver.internal.exception.BpmErrorAccessor;
import ch.veltavan.util.ExceptionUtil;
import ch.veltavan.util.IIvyException;

import com.google.inject.ProvisionException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.faces.context.FacesContext;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

@PublicAPI(IvyScriptVisibility.ADVANCED)
@ManagedBean(name = "errorPage")
@RequestScoped
public class ErrorPageMBean {

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public boolean isIvyException() {
    return getIvyException().isPresent();
  }

  /**
   * A Axon Ivy formatted {@link BpmError} for simple formatting if available.
   * @return {@link BpmError} or {@code null} if not an {@link BpmError}
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public BpmError getError() {
    // A new accessor is built from the current exception on every call.
    return new BpmErrorAccessor(getException()).getError();
  }

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public String getPath() {
    BaseElement errorElement = new BpmErrorAccessor(getException()).getErrorElement();

    // For an element inside a process, the name or pid of its parent is shown, and a Process shows
    // its own. Any other element, or none at all, gives null.
    if (errorElement instanceof HierarchicElement) {
      var parent = ((HierarchicElement) errorElement).getParent();
      return parent.format().nameOrPid();
    } else if (errorElement instanceof ch.veltavan.ivy.process.model.Process) {
      return errorElement.format().nameOrPid();
    }

    return null;
  }

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public boolean hasException() {
    return (getException() != null);
  }

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public String getExceptionId() {
    // Gives an empty string, not null, when there is no exception or no Ivy cause in its chain.
    return getIvyException()
            .map(IIvyException::getId)
            .orElse("");
  }

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public String getCreatedAt() {
    // Unlike getExceptionId, this returns null rather than an empty string when no Ivy exception
    // is found.
    return getIvyException()
        .map(IIvyException::getCreatedAt)
        .map(t -> t.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME))
        .orElse(null);
  }

  /**
   * Whether there is some more detailed error information we might show to the user
   * (in addition to the user friendly error message)
   * @return {@code true} if we might show some more details - otherwise {@code false}
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public boolean isShowDetails() {
    return EndUserErrorDetails.shouldShowErrorDetailsToEndUser();
  }

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public String getMessage() {
    // Precedence: a BpmError message resolved in the session context comes first, then the plain
    // exception message, then an empty string.
    BpmError error = getError();
    if (error != null) {
      return getMessageInContext(error);
    }
    if (hasException()) {
      String msg = ExceptionUtil.getMessage(getException());

      // A Guice provisioning failure is replaced by a generic text unless error details may be
      // shown to the end user.
      if (!isShowDetails() && getException() instanceof ProvisionException) {
        msg = "Unable to provision";
      }

      return msg;
    }
    return "";
  }

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public Locale getLocale() {
    // Uses the session's content locale if a session exists, otherwise the request locale. The
    // orElse argument is evaluated even when a session is present.
    return getSession()
        .map(ISession::getContentLocale)
        .orElse(FacesContext.getCurrentInstance().getExternalContext().getRequestLocale());
  }

  private static String getMessageInContext(BpmError error) {
    // getErrorMessage is invoked through getInContext of a SessionContext built from the request's
    // session, or from null when there is none.
    return new SessionContext(getSession().orElse(null)).getInContext(error::getErrorMessage);
  }

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public List<Throwable> getCausedBy() {
    List<Throwable> causedBy = new ArrayList<>();

    if (!hasException()) {
      return causedBy;
    }

    // The top exception itself is not listed. For a BpmError cause, the walk continues from its
    // technical cause instead of the BpmError.
    Throwable cause = getException().getCause();
    if (cause instanceof BpmError) {
      cause = ((BpmError) cause).getTechnicalCause();
    }
    while (cause != null) {
      causedBy.add(cause);
      cause = cause.getCause();
    }

    return causedBy;
  }

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public List<Map.Entry<String, String>> getThreadLocalValues() {
    // Returns an empty list when there is no Ivy exception, otherwise a new list holding the
    // entries of the map from ExceptionUtil.
    return getIvyException()
            .map(ErrorPageMBean::toThreadLocalValues)
            .orElseGet(Collections::emptyList);
  }

  private static List<Map.Entry<String, String>> toThreadLocalValues(IIvyException exception) {
    List<Map.Entry<String, String>> threadLocalValues = new ArrayList<>();
    Map<String, String> threadLocalValuesMap = ExceptionUtil.getThreadLocalValues(exception);
    threadLocalValues.addAll(threadLocalValuesMap.entrySet());

    return threadLocalValues;
  }

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public String getStackTrace() {
    if (!hasException()) {
      return "";
    }
    StringWriter writer = new StringWriter();
    // printStackTrace writes the full trace, including causes, into the StringWriter through an
    // auto-flushing PrintWriter.
    getException().printStackTrace(new PrintWriter(writer, true));
    return writer.toString();
  }
  
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public int getStatusCode() {
    // Defaults to 500 when the servlet error status attribute is absent.
    var statusCode = (Integer)getRequestParameter("javax.servlet.error.status_code");
    if (statusCode == null) {
      return Response.Status.INTERNAL_SERVER_ERROR.getStatusCode();
    }
    return statusCode;
  }
  
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public String getStatusText() {
    if (hasException()) {
      // Derived from the class name, for example IllegalStateException becomes IllegalState and
      // then "Illegal State". Without an exception, the reason phrase of the status code is used,
      // for example 404 gives "Not Found", and an unknown code gives an empty string.
      String ex = StringUtils.removeEnd(getExceptionType().getSimpleName(), "Exception");
      return StringUtils.join(StringUtils.splitByCharacterTypeCamelCase(ex), " ");
    }
    var status = Response.Status.fromStatusCode(getStatusCode());
    return status == null ? "" : status.getReasonPhrase();
  }
  
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public String getRequestUri() {
    return (String) getRequestParameter("javax.servlet.error.request_uri");
  }
  
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public String getServletName() {
    return (String) getRequestParameter("javax.servlet.error.servlet_name");
  }

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public String getApplicationName() {
    // "?" is returned when no IApplication was put on the request.
    return app().map(IApplication::getName).orElse("?");
  }

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public String getApplicationBaseUrl() {
    // Falls back to "/" when the request carries no application.
    return app().map(IApplication::getContextPath).orElse("/");
  }

  private Optional<IApplication> app() {
    var app = (IApplication) getRequestParameter(IApplication.class.getName());
    return Optional.ofNullable(app);
  }

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public Class<?> getExceptionType() {
    if (hasException()) {
      return getException().getClass();
    }
    // Void.class stands for no exception, so the result is never null.
    return Void.class;
  }
  
  public static String getLastStartUrl() {
    return LastDesignerProcessStartHolder.getLastProcessStartUrl();
  }
  
  @Deprecated(forRemoval = true)
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public String getErrorReportUrl() {
    // Always returns an empty string.
    return "";
  }

  private static Throwable getException() {
    // The engine's own attribute takes precedence over the standard servlet error exception
    // attribute.
    var exception = getRequestParameter("ch.veltavan.ivy.webserver.ErrorException");
    if (exception != null) {
      return (Throwable) exception;
    }
    return (Throwable) getRequestParameter("javax.servlet.error.exception");
  }

  private static Optional<ISession> getSession() {
    return Optional.ofNullable((ISession) ErrorPageMBean.getRequestParameter(ISession.class.getName()));
  }

  private static Object getRequestParameter(String name) {
    return FacesContext.getCurrentInstance().getExternalContext().getRequestMap().get(name);
  }
  
  private static Optional<IIvyException> getIvyException() {
    // Empty when there is no exception, or when firstIvyCause maps it to null.
    return Optional.ofNullable(getException()).map(IIvyException::firstIvyCause);
  }
}
