/*
 * Runs a call activity that invokes a callable sub-process start and later maps its result back
 * onto the caller's data. callEntry resolves the configured signature to a process and a matching
 * CallSubStart through CallTargetResolver, then runs the parameter mapping script to build the
 * value handed to the target. If a mock call is active, the mock fills a result tuple instead of
 * the real sub-process running. callExit runs the output mapping script with both the caller's
 * data and the returned result, so entry and exit mapping each use their own script executor.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.call;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.bpm.engine.client.Mocker;
import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.error.BpmSystemErrorBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.mock.ResultTupleBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ICallProcessElementExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ProcessCall;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ProcessCallTargetId;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.java.JavaRuntime;
import ch.veltavan.ivy.process.call.find.impl.ProjectProcess;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.objects.Tuple;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

import java.util.List;

public class CallExecutor implements ICallProcessElementExecutor<CallConfig>
{
  @Inject
  private Project project;
  @Inject
  private BpmIvyScriptExecutor parameterMappingExecutor;
  @Inject
  private BpmIvyScriptExecutor outputMappingExecutor;
  /**
   * Resolved again on each callEntry; a null value means no mock is active and the real target is
   * called.
   */
  @Inject
  private Provider<Mocker.MockedCall> mockedCall;

  @Override
  public ProcessCall callEntry(CallConfig config, Object in, IBpmnExecutionContext context)
  {
    ProcessCallSignature callTargetSignature = config.callTarget();
    // A missing or empty target yields an empty call, so no lookup or parameter mapping is done.
    if (callTargetSignature == null || callTargetSignature.isEmpty())
    {
      return ProcessCall.createEmpty();      
    }
    
    // The process is looked up by its path; a null result means no such process exists in the
    // project.
    ProjectProcess projectProcess = CallTargetResolver.getProcess(project, callTargetSignature);
    if (projectProcess == null)
    {
      throw createCouldNotFindCallTargetException(callTargetSignature);
    }
    
    // Within that process the start is chosen by signature with the return part ignored, so an
    // empty result raises the same error as a missing process.
    CallSubStart callSubStart = CallTargetResolver.getCallSubStart(callTargetSignature, projectProcess.process());
    if (callSubStart == null)
    {
      throw createCouldNotFindCallTargetException(callTargetSignature);
    }
    
    // The id is built from the project the process was found in, not the injected one, so the
    // engine is the one that owns the target.
    ProcessCallTargetId callTarget = CallTargetResolver.toProcessCallTargetId(projectProcess.project(), callSubStart);
  
    CallSignature callSignature = callSubStart.getSignature();
    // The parameter is mapped before the mock check, so a mock receives the same mapped value as a
    // real call would.
    Object parameter = createParameter(callSignature, config, in);
    
    var mock = mockedCall.get();
    if (mock != null)
    {
      return mock(callTarget, callSignature, parameter, mock);
    }
    return ProcessCall.createCallTarget(callTarget, in, parameter);
  }

  private BpmError createCouldNotFindCallTargetException(ProcessCallSignature callTargetSignature)
  {
    // The unresolved signature travels as the "callTarget" attribute of the error.
    return BpmSystemErrorBuilder.create().withMessage("Could not find call target element: {0}")
            .withAttribute("callTarget", callTargetSignature).build();
  }

  private Object createParameter(CallSignature signature, CallConfig config, Object in)
  {
    // The mapping script is preceded by a declaration of the param variable typed from the
    // target's signature; the executor then returns that variable's final value.
    var paramScript = new IvyScriptCodeBuilder()
            .appendParamVariableDeclarationFor(signature)
            .append(config.parameterMappingScript())
            .toScript();
    return parameterMappingExecutor.forScript(paramScript).withValueForInVariable(in)
            .execute().getValueOfParamVariable();
  }

  private ProcessCall mock(ProcessCallTargetId callTarget, CallSignature signature, Object parameters, Mocker.MockedCall mock)
  {
    try
    {
      Tuple results = createResultsTuple(callTarget, signature);
      // The parameter value is passed to the mock as a Tuple, and the mock fills the results tuple
      // in place.
      mock.call((Tuple) parameters, results);
      return ProcessCall.createMock(results);
    }
    catch (NoSuchFieldException ex)
    {
      // NoSuchFieldException from building or filling the tuple is rethrown unchecked.
      throw new IllegalArgumentException(ex);
    }
  }

  private Tuple createResultsTuple(ProcessCallTargetId callTarget, CallSignature signature)
  {
    // The class loader comes from the target project's Java runtime, so the result tuple's types
    // are resolved there.
    ClassLoader classLoader = JavaRuntime.of(callTarget.getBpmEngine().project().model()).getClassLoader();
    return ResultTupleBuilder.build(signature, classLoader).toResultTuple();
  }

  @Override
  public Object callExit(CallConfig config, Object in, Object result, IBpmnExecutionContext context)
  {
    // The output script sees both the caller's in value and the sub-process result, and its out
    // variable becomes the activity's output.
    return outputMappingExecutor.forScript(config.outputMappingScript()) 
            .withValueForInVariable(in).withValueForResultVariable(result)
            .execute().getValueOfOutVariable();
  }

  @Override
  public List<Variable> evaluateCallEntryVariables(CallConfig config, Object in, IBpmnExecutionContext context)
  {
    return parameterMappingExecutor
            .withValueForInVariable(in).evaluateVariables();
  }

  @Override
  public List<Variable> evaluateCallExitVariables(CallConfig config, Object in, Object result,
          IBpmnExecutionContext context)
  {
    return outputMappingExecutor
            .withValueForInVariable(in).withValueForResultVariable(result)
            .evaluateVariables();
  }

}
