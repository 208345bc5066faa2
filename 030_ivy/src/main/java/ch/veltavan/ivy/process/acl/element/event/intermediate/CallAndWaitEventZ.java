/*
 * Adapts a call-and-wait intermediate event stored in a ZObject to the CallAndWaitEvent model by
 * reading and writing named aspects through JavaBeanBasedZ. Each getter re-reads its aspects and
 * hands the raw strings to a converter, so the results follow the aspect state at call time.
 * setOutput is the only method that writes. getExceptionConfigs gathers the exceptions built by
 * the other getters.
 */
package ch.veltavan.ivy.process.acl.element.event.intermediate;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.JavaBeanBasedZ;
import ch.veltavan.ivy.process.acl.element.activity.value.TechnicalTimeoutConverter;
import ch.veltavan.ivy.process.acl.element.event.intermediate.value.IntermediateEventTimeoutConverter;
import ch.veltavan.ivy.process.acl.element.value.ExceptionConfigConverter;
import ch.veltavan.ivy.process.acl.element.value.MappingsConverter;
import ch.veltavan.ivy.process.model.element.activity.value.TechnicalTimeout;
import ch.veltavan.ivy.process.model.element.event.intermediate.CallAndWaitEvent;
import ch.veltavan.ivy.process.model.element.event.intermediate.value.IntermediateEventTimeout;
import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;
import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.MappingCode;

import java.util.ArrayList;
import java.util.List;

public class CallAndWaitEventZ extends JavaBeanBasedZ implements CallAndWaitEvent
{
  /**
   * The task is identified as ivp, but its request path is built with TaskA. Both constants are
   * used only in getTaskConfig.
   */
  private static final TaskIdentifier TASK_IDENTIFIER = new TaskIdentifier("ivp");
  private static final TaskIdentifier TASK_IDENTIFIER_FOR_REQUEST_PATH = new TaskIdentifier("TaskA");

  public CallAndWaitEventZ(ZObject legacyZObject)
  {
    super(legacyZObject);
  }
  
  @Override
  public TechnicalTimeout getCallTimeout()
  {
    // The timeout value and its exception handler are kept in separate aspects. Both go to the
    // converter together with IVY_ERROR_PROGRAM_TIMEOUT.
    return TechnicalTimeoutConverter.fromAspect(findAspect(Aspects.TIMEOUT),
            findAspect(Aspects.TIMEOUT_EXCEPTION_HANDLER),
            ErrorCode.IVY_ERROR_PROGRAM_TIMEOUT);
  }
  
  @Override
  public IntermediateEventTimeout getWaitTimeout()
  {
    return IntermediateEventTimeoutConverter.createFromAspect(findAspect(Aspects.INTERMEDIATE_EVENT_TIMEOUT_CONFIG));
  }

  @Override
  public TaskConfig getTaskConfig()
  {
    String rawTaskProperties = findAspect(Aspects.TASK_DATA);    
    // The path comes from this element's pid and the root process's fully qualified name, combined
    // with TaskA. The result of appendExtension is reassigned to requestPath, so the path handed
    // to TaskConfig carries the IVP extension.
    RequestPath requestPath = TaskConfig.createPathFor(getPid(), getRootProcess().getFullQualifiedName(), TASK_IDENTIFIER_FOR_REQUEST_PATH);
    requestPath = requestPath.appendExtension(RequestPath.Extension.IVP);
    
    return new TaskConfig(rawTaskProperties, TASK_IDENTIFIER, requestPath);
  }

  @Override
  public final MappingCode getOutput()
  {
    return new MappingCode(
            MappingsConverter.fromActionTableScript(findAspect(Aspects.ACTION_TABLE)), 
            findAspect(Aspects.ACTION_CODE));
  }

  @Override
  public final void setOutput(MappingCode output)
  {
    // This is the inverse of getOutput: mappings go to ACTION_TABLE and the free code goes to
    // ACTION_CODE. Both methods are final, so subclasses cannot alter this round trip.
    setAspect(Aspects.ACTION_TABLE, MappingsConverter.toAspect(output.getMappings()));
    setAspect(Aspects.ACTION_CODE, output.getCode());
  }
  
  @Override
  public List<ExceptionConfig> getExceptionConfigs()
  {
    // The list always has three entries, in fixed order: the program exception, then the call
    // timeout, then the wait timeout. Each entry re-reads its aspects through the matching getter.
    List<ExceptionConfig> exceptions = new ArrayList<>();
    exceptions.add(getProgramException());
    exceptions.add(getCallTimeout().getException());
    exceptions.add(getWaitTimeout().getException());
    return exceptions;
  }
  
  @Override
  public IgnoreableExceptionConfig getProgramException()
  {
    // Turns the EXCEPTION_HANDLER aspect into an IgnoreableExceptionConfig tied to
    // IVY_ERROR_PROGRAM_EXCEPTION.
    ExceptionConfigConverter converter = new ExceptionConfigConverter(findAspect(Aspects.EXCEPTION_HANDLER));
    return converter.toIgnoreException(ErrorCode.IVY_ERROR_PROGRAM_EXCEPTION);
  }

}
