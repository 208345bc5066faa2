package ch.veltavan.ivy.webservice.process.restricted;

import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.workflow.IWebServiceProcessStartElement;

import java.util.Date;
import java.util.Map;

/**
 * One call of a web service process, as kept in the call history.
 */
public interface IWebServiceProcessBeanCall
{
  /**
   * @return the error the call failed with, null if it succeeded
   */
  Throwable getError();

  Date getCallTimestamp();

  /**
   * @return true if the call ended without error
   */
  boolean isSuccessful();

  /**
   * @return the result of the process, null if it has none or the call failed
   */
  Tuple getResultObject();

  /**
   * @return the time the call took, -1 if it failed technically
   */
  long getExecutionTimeInMilliSeconds();

  IUser getExecutionUser();

  Map<String, Object> getInputParameters();

  IWebServiceProcessStartElement getWebServiceProcessStartElement();

  String getWebServiceProcessRequestPath();
}
