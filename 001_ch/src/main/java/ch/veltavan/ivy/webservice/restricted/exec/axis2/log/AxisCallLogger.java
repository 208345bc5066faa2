/*
 * Writes debug lines for the start and the success of a web service call, and an error line for
 * its failure, to a runtime logger. The operation is fixed per instance, while the endpoint and
 * the call details come with each call.
 */
package ch.veltavan.ivy.webservice.restricted.exec.axis2.log;

import ch.veltavan.ivy.process.model.element.activity.value.ws.Operation;
import ch.veltavan.log.Logger;

import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Writes the invocation, the success and the failure of an Axis2 web service call to the runtime
 * log of the calling request.
 */
public class AxisCallLogger
{
  private final Logger runtimeLog;
  private final Operation operation;

  public AxisCallLogger(Logger runtimeLog, Operation operation)
  {
    this.runtimeLog = runtimeLog;
    this.operation = operation;
  }

  public void invoke(String operationName, Object[] args)
  {
    // The guard skips building the message, including the deep string form of every argument, when
    // debug output is off.
    if (runtimeLog.isDebugEnabled())
    {
      runtimeLog.debug(new StringBuilder("Invoking web service operation '").append(operationName)
              .append("' with arguments ").append(Arrays.deepToString(args)).toString());
    }
  }

  public void success(URL endpoint, long executionTimeNanos)
  {
    if (runtimeLog.isDebugEnabled())
    {
      // Here the operation held by the instance is logged, whereas invoke logs the name passed to
      // it.
      runtimeLog.debug(new StringBuilder("Web service call ").append(operation)
              .append(" to endpoint ").append(endpoint)
              .append(" succeeded in ").append(TimeUnit.NANOSECONDS.toMillis(executionTimeNanos)).append(" ms")
              .toString());
    }
  }

  public void error(URL endpoint, Exception ex, String response, String params)
  {
    // Failures are logged whatever the level, and a null response adds nothing to the message.
    runtimeLog.error(new StringBuilder("Web service call ").append(operation)
            .append(" to endpoint ").append(endpoint).append(" failed. ")
            .append(response == null ? "" : response)
            .append(" Parameters: ").append(params).toString(), ex);
  }
}
