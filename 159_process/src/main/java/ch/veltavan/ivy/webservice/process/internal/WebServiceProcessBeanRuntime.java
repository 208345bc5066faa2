/*
 * Runs one web service call by executing the matching process start in the engine, and collects
 * statistics. fireWebServiceProcessStart finds the start element by signature and takes the
 * session from SessionProvider, or the system user session when there is none. It creates a task
 * and case and sends a root request to the engine. The result comes back in the "wsResponse"
 * response parameter and an error signalled by the process in "wsException". Each outcome goes
 * into the info's call history and is counted by JMX event counters.
 */
package ch.veltavan.ivy.webservice.process.internal;

import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestFactory;
import ch.veltavan.ivy.request.ResponseFactory;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.webservice.process.internal.authentication.SessionProvider;
import ch.veltavan.ivy.webservice.process.restricted.IWebServiceProcessBeanRuntime;
import ch.veltavan.ivy.webservice.process.restricted.WebServiceProcessBusinessException;
import ch.veltavan.ivy.webservice.process.restricted.WebServiceProcessTechnicalException;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWebServiceProcessStartElement;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;

import com.axonivy.jmx.MInclude;
import com.axonivy.jmx.util.EventCounter;

import java.util.Date;
import java.util.Map;

public class WebServiceProcessBeanRuntime implements IWebServiceProcessBeanRuntime
{
  private final WebServiceProcessBeanInfo info;
  @MInclude
  private final EventCounter callsFailed = new EventCounter("callsfailed", "Number of failed web service process calls.");
  @MInclude
  private final EventCounter callsTotal = new EventCounter("callsTotal", "Number of web service process calls.");

  public WebServiceProcessBeanRuntime(WebServiceProcessBeanInfo info)
  {
    this.info = info;
  }

  @Override
  public Tuple fireWebServiceProcessStart(
          String signature, Map<String, Object> params)
          throws WebServiceProcessBusinessException, WebServiceProcessTechnicalException
  {
    // Taken before the lookup, so the execution time and the history entry cover the whole call.
    Date callTimestamp = new Date();
    // Declared null outside the try so the catch block can record whatever was known when the
    // failure happened, e.g. a null start element for an unknown signature.
    IWebServiceProcessStartElement processStart = null;
    IUser executionUser = null;
    try
    {
      processStart = info.getWebServiceProcess().findWebServiceProcessStartElement(signature);
      if (processStart == null)
      {
        throw new IvyRuntimeException("There is no web service process start element configured with a signature of " + signature);
      }
      ISession session = getExecutionSession();
      IWorkflowSession wfSession = IWorkflowSession.of(session);
      executionUser = wfSession.getSessionUser();
      info.logCall(signature, executionUser, params);
      // A new task and case are created for every call before the request runs.
      ITask task = wfSession.createTaskAndCase(processStart);
      IRequest request = RequestFactory.createRootProcessRequest(
              info.getProcessModelVersion(), processStart.getRequestPath(), params, task, wfSession);
      IResponse response = ResponseFactory.createRootResponse();
      
      info.getEngine().handleRequest(request, response);
      long executionTime = new Date().getTime() - callTimestamp.getTime();
      // Process-signalled error path: history gets the error, then a business exception carrying
      // only the message is thrown. Its catch block counts it as failed without adding history or
      // logging again.
      if (response.getParameter("wsException") != null)
      {
        Exception userException = (Exception) response.getParameter("wsException");
        info.addHistory(processStart, session.getSessionUser(), params, null, callTimestamp, executionTime, userException);
        throw new WebServiceProcessBusinessException(userException.getMessage());
      }
      // When the process set no "wsResponse", null is recorded and returned.
      Tuple resultTuple = (Tuple) response.getParameter("wsResponse");
      info.addHistory(processStart, session.getSessionUser(), params, resultTuple, callTimestamp, executionTime, null);
      return resultTuple;
    }
    catch (WebServiceProcessBusinessException ex)
    {
      callsFailed.increase();
      throw ex;
    }
    catch (Exception ex)
    {
      callsFailed.increase();
      info.addHistory(processStart, executionUser, params, null, callTimestamp, -1, ex);
      info.logFailedCall(signature, executionUser, params, ex);
      throw new WebServiceProcessTechnicalException("Exception occured in web service process execution", ex);
    }
    finally
    {
      // Runs for every call, successful or failed, so getCallCount() counts all attempts.
      callsTotal.increase();
    }
  }

  /**
   * Calls without a current session run as the application's system user.
   */
  private ISession getExecutionSession()
  {
    ISession session = SessionProvider.getCurrent();
    if (session == null)
    {
      session = getSystemUserSession();
    }
    return session;
  }
  
  private ISession getSystemUserSession()
  {
    return info.getProcessModelVersion().getApplication().getSecurityContext().sessions().systemUser();
  }
  
  @Override
  public Logger getRuntimeLogLogger()
  {
    return info.getProcessModelVersion().getRuntimeLog(RuntimeLogCategory.WEB_SERVICE_PROCESS);
  }

  @Override
  public long getCallCount()
  {
    return callsTotal.getCount();
  }
  
  WebServiceProcessBeanInfo getBeanInfo()
  {
    return info;
  }
}
