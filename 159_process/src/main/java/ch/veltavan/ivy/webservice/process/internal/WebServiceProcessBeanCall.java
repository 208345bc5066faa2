/*
 * Holds a fixed record of one web service process bean call: the start element, the executing
 * user, the input parameters, the result tuple, the call time, the duration and any error, all set
 * once in the constructor. Success comes from the error alone. The @MItem getters under the
 * class-level @MComposite include two derived values, the user name and the request path, which
 * are recomputed on each read.
 */
package ch.veltavan.ivy.webservice.process.internal;

import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.webservice.process.restricted.IWebServiceProcessBeanCall;
import ch.veltavan.ivy.workflow.IWebServiceProcessStartElement;

import com.axonivy.jmx.MComposite;
import com.axonivy.jmx.MItem;

import java.util.Date;
import java.util.Map;

@MComposite
class WebServiceProcessBeanCall implements IWebServiceProcessBeanCall
{
  private final IWebServiceProcessStartElement startElement;
  private final IUser executionUser;
  private final Map<String, Object> inputParameters;
  private final Tuple resultObject;
  private final Date callingTimestamp;
  private final long executionTimeInMilliSeconds;
  private final Throwable error;

  public WebServiceProcessBeanCall(IWebServiceProcessStartElement startElement, IUser executionUser,
          Map<String, Object> inputParameters, Tuple resultObject, Date firingTimestamp, long executionTime,
          Throwable error)
  {
    this.startElement = startElement;
    this.executionUser = executionUser;
    this.inputParameters = inputParameters;
    this.resultObject = resultObject;
    // The constructor's firingTimestamp parameter is stored as passed and becomes the value of
    // getCallTimestamp.
    this.callingTimestamp = firingTimestamp;
    this.executionTimeInMilliSeconds = executionTime;
    this.error = error;
  }

  @Override
  public Throwable getError()
  {
    return this.error;
  }

  @Override
  @MItem
  public Date getCallTimestamp()
  {
    return this.callingTimestamp;
  }

  @Override
  @MItem
  public boolean isSuccessful()
  {
    // A call counts as successful exactly when no Throwable was recorded; the result object is not
    // consulted, so a null result with no error still reports true.
    if (this.error == null)
    {
      return true;
    }
    return false;
  }

  @Override
  public Tuple getResultObject()
  {
    return this.resultObject;
  }

  @Override
  @MItem
  public long getExecutionTimeInMilliSeconds()
  {
    return this.executionTimeInMilliSeconds;
  }

  @Override
  public IUser getExecutionUser()
  {
    return this.executionUser;
  }

  @MItem
  public String getExecutionUserName()
  {
    // A null user yields a null name instead of an exception, so a call without a user still
    // reports.
    return this.executionUser == null ? null : this.executionUser.getName();
  }

  @Override
  public Map<String, Object> getInputParameters()
  {
    return inputParameters;
  }

  @Override
  public IWebServiceProcessStartElement getWebServiceProcessStartElement()
  {
    return this.startElement;
  }

  @Override
  @MItem
  public String getWebServiceProcessRequestPath()
  {
    // Delegates to the start element on every read, so it needs the start element given at
    // construction to be non-null.
    return startElement.getFullRequestPath();
  }
}
