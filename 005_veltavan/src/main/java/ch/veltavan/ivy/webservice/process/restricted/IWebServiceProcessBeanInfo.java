package ch.veltavan.ivy.webservice.process.restricted;

import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.workflow.IWebServiceProcess;

import java.util.Date;
import java.util.List;

/**
 * Information about the bean that serves one web service process: its holder and runtime, the
 * errors of its last initialization, start and stop and the history of its last calls.
 */
public interface IWebServiceProcessBeanInfo
{
  /**
   * @return the holder of the bean, null if its initialization failed
   */
  IWebServiceProcessBeanHolder getBeanHolder();

  IWebServiceProcessBeanRuntime getBeanRuntime();

  /**
   * @return when the web service process was started the last time, null if never
   */
  Date getLastStartTimestamp();

  /**
   * @return when the web service process was called the last time, null if never since its start
   */
  Date getLastCallTimestamp();

  /**
   * @return the error of the initialization of the bean, null if there was none
   */
  Throwable getLastInitializationError();

  ServiceException getLastStartError();

  ServiceException getLastStopError();

  IWebServiceProcess getWebServiceProcess();

  /**
   * @return the number of calls the history keeps
   */
  int getCallHistorySize();

  void setCallHistorySize(int historySize);

  /**
   * @return the last calls, at most getCallHistorySize many
   */
  List<IWebServiceProcessBeanCall> getCallHistory();
}
