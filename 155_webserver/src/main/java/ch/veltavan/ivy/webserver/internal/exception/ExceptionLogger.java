/*
 * Logs an exception raised while serving a request. It writes to the request runtime log of the
 * process model version attached to the request context if there is one, otherwise to the package
 * logger. RequestExceptions with status 401, 403 or 404, and any client abort found in the cause
 * chain, get a one-line message without a stack trace. Everything else is logged with the full
 * exception at the level chosen by getLogLevel.
 */
package ch.veltavan.ivy.webserver.internal.exception;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.webserver.rest.exception.ExceptionVisitor;
import ch.veltavan.log.Logger;

import javax.faces.application.ViewExpiredException;

import org.apache.catalina.connector.ClientAbortException;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.log4j.Level;

public class ExceptionLogger
{
  public static final Logger LOGGER = Logger.getPackageLogger(ExceptionLogger.class);

  private final HttpRequestContext requestContext;
  private final Throwable exception;

  public ExceptionLogger(HttpRequestContext requestContext, Throwable exception)
  {
    this.requestContext = requestContext;
    this.exception = exception;
  }

  public void log()
  {
    var logger = getLogger();
    var logLevel = getLogLevel();
    var requestUrl = requestContext.request().getRequestURL().toString();
    if (exception instanceof RequestException)
    {
      var requestException = (RequestException) exception;
      switch (requestException.getHttpErrorCode())
      {
        case 401:
          logger.log(Level.WARN, "Unauthorized (401) "+requestUrl);
          return;
        case 403:
          logger.log(Level.WARN, "Forbidden (403) "+requestUrl);
          return;
        case 404:
          logger.log(Level.WARN, "Not found (404) "+requestUrl);
          return;
        // Other status codes fall through to the client-abort check and the full log.
        default:
      }
    }
    // indexOfType also matches subclasses and returns -1 when no throwable in the chain has that
    // type.
    if (ExceptionUtils.indexOfType(exception, ClientAbortException.class) >= 0)
    {
      logger.log(Level.INFO, "Client abort request "+requestUrl);
      return;
    }
    logger.log(logLevel, "Problem while processing request '"+requestUrl+"'", exception);
  }

  private Level getLogLevel()
  {
    if (exception instanceof ViewExpiredException)
    {
      return Level.INFO;
    }
    // For example, an exception mapped to 409 logs at WARN, while one mapped to 500 logs at ERROR.
    if (ExceptionVisitor.getStatusCodeFor(exception) != 500)
    {
      return Level.WARN;
    }
    return Level.ERROR;
  }

  private Logger getLogger()
  {
    var pmv = requestContext.get(IProcessModelVersion.class);
    if (pmv.isPresent())
    {
      return pmv.get().getRuntimeLog(RuntimeLogCategory.REQUEST);
    }
    return LOGGER;
  }
}
