/*
 * Value that tells a caller what a call element does next: call a target with process data and a
 * parameter, return a mock result, or do nothing. Callers tell these cases apart with isMock and
 * isEmpty.
 */
package ch.veltavan.ivy.bpm.engine.restricted.model.bpmn;

import ch.veltavan.api.API;
import ch.veltavan.ivy.scripting.objects.Tuple;

public class ProcessCall
{
  private final Object processData;
  private final Object parameter;
  private final ProcessCallTargetId callTarget;
  private final Tuple mockResult;
  
  /**
   * Each argument goes through API.checkNotNull before construction, and mockResult stays null, so
   * isMock is false.
   */
  public static ProcessCall createCallTarget(ProcessCallTargetId callTarget, Object processData, Object parameter)
  {
    API.checkNotNull(callTarget, "callTarget");
    API.checkNotNull(processData, "processData");
    API.checkNotNull(parameter, "parameter");
    return new ProcessCall(callTarget, processData, parameter, null);
  }

  public static ProcessCall createEmpty()
  {
    return new ProcessCall(null, null, null, null);
  }
  
  private ProcessCall(ProcessCallTargetId callTarget, Object processData, Object parameter, Tuple mockResult)
  {
    this.callTarget = callTarget;
    this.processData = processData;
    this.parameter = parameter;
    this.mockResult = mockResult;
  }

  /**
   * Empty means there is neither a target nor a mock result: true for createEmpty, false for
   * createCallTarget and for createMock with a non-null tuple.
   */
  public boolean isEmpty()
  {
    if (callTarget == null && mockResult == null)
    {
      return true;
    }
    return false;
  }

  public Object getProcessData()
  {
    return this.processData;
  }

  public Object getParameter()
  {
    return this.parameter;
  }

  public ProcessCallTargetId getCallTarget()
  {
    return this.callTarget;
  }

  /**
   * Only the mock result is set; the target, data and parameter stay null.
   */
  public static ProcessCall createMock(Tuple result)
  {
    return new ProcessCall(null, null, null, result);
  }
  
  public boolean isMock()
  {
    if (mockResult != null)
    {
      return true;
    }
    return false;
  }
  
  public Tuple getMockResult()
  {
    return mockResult;
  }
}
