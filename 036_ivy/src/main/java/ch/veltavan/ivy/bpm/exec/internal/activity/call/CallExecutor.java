/*
 * Runs a sub-process call element in two halves. On entry it resolves the target and its call
 * start, runs the parameter mapping script against the caller's data to build the parameter, and
 * returns either a real call or a mocked one. On exit it runs the output mapping script over the
 * caller's data and the callee's result to produce the caller's new data. Two separately injected
 * script executors keep entry and exit mapping apart. The variable listing methods reuse those
 * same executors to report variables without running a call.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.call;

import ch.veltavan.ivy.bpm.engine.client.Mocker;
import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.mock.ResultTupleBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ICallProcessElementExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ProcessCall;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ProcessCallTargetId;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.objects.Tuple;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

import java.util.List;

public class CallExecutor implements ICallProcessElementExecutor<CallConfig> {

  @Inject private BpmIvyScriptExecutor parameterMappingExecutor;
  @Inject private BpmIvyScriptExecutor outputMappingExecutor;
  @Inject private CallTargetResolver callTargetResolver;
  /**
   * Queried on every entry; a null from the provider means no mock is active, and the real target
   * is called.
   */
  @Inject private Provider<Mocker.MockedCall> mockedCall;

  @Override
  public ProcessCall callEntry(CallConfig config, Object in, IBpmnExecutionContext context) {
    var callTargetSignature = config.callTarget();
    // A missing or empty target is not an error: the element yields an empty call and no lookup
    // happens.
    if (callTargetSignature == null || callTargetSignature.isEmpty()) {
      return ProcessCall.createEmpty();
    }

    var callTarget = callTargetResolver.resolve(callTargetSignature);
    // Repeats the search that resolve just did, this time to get the start element whose signature
    // types the param variable.
    var start = callTargetResolver.resolveCallSubStart(callTargetSignature);
    var parameter = createParameter(start.getSignature(), config, in);

    // The parameter is built before the mock check, so a mock receives the same mapped parameter a
    // real callee would.
    var mock = mockedCall.get();
    if (mock != null) {
      return mock(callTarget, callTargetSignature, parameter, mock);
    }

    return ProcessCall.createCallTarget(callTarget, in, parameter);
  }

  /**
   * Prepends a param declaration typed by the callee's start signature to the element's own
   * mapping code. It runs the result with the caller's data bound to in and returns whatever the
   * script left in param.
   */
  private Object createParameter(CallSignature signature, CallConfig config, Object in) {
    var paramScript = new IvyScriptCodeBuilder()
        .appendParamVariableDeclarationFor(signature)
        .append(config.parameterMappingScript())
        .toScript();
    return parameterMappingExecutor
        .forScript(paramScript)
        .withValueForInVariable(in)
        .execute()
        .getValueOfParamVariable();
  }

  /**
   * Lets the mock fill a result tuple shaped by the callee's start signature from the mapped
   * parameters. The filled tuple is returned as a mocked call instead of entering the sub-process.
   */
  private ProcessCall mock(
      ProcessCallTargetId callTarget,
      ProcessCallSignature callTargetSignature,
      Object parameters,
      Mocker.MockedCall mock) {
    try {
      var results = createResultsTuple(callTarget, callTargetSignature);
      mock.call((Tuple) parameters, results);
      return ProcessCall.createMock(results);
    } catch (NoSuchFieldException ex) {
      throw new IllegalArgumentException(ex);
    }
  }

  /**
   * Builds the result tuple from the callee's start signature using the class loader of the
   * project that owns the target's engine. That way the declared result types resolve against that
   * project's classes.
   */
  private Tuple createResultsTuple(
      ProcessCallTargetId callTarget,
      ProcessCallSignature callTargetSignature) {
    var callSubStart = callTargetResolver.resolveCallSubStart(callTargetSignature);
    var startMethod = callSubStart.getSignature();
    ClassLoader classLoader = IJavaConfiguration
        .of(callTarget.getBpmEngine().getProcessModelVersion().project())
        .getClassLoader();
    var results = ResultTupleBuilder
        .build(startMethod, classLoader)
        .toResultTuple();
    return results;
  }

  /**
   * Binds in to the caller's data and result to what the call returned, and runs the output
   * script. The out variable becomes the element's outgoing data.
   */
  @Override
  public Object callExit(
      CallConfig config,
      Object in,
      Object result,
      IBpmnExecutionContext context) {
    return outputMappingExecutor
        .forScript(config.outputMappingScript())
        .withValueForInVariable(in)
        .withValueForResultVariable(result)
        .execute()
        .getValueOfOutVariable();
  }

  @Override
  public List<Variable> evaluateCallEntryVariables(
      CallConfig config,
      Object in,
      IBpmnExecutionContext context) {
    // Binds only in. Unlike callEntry, no script is passed and no param declaration is built
    // before the variables are listed.
    return parameterMappingExecutor.withValueForInVariable(in).evaluateVariables();
  }

  @Override
  public List<Variable> evaluateCallExitVariables(
      CallConfig config,
      Object in,
      Object result,
      IBpmnExecutionContext context) {
    // Binds the same in and result values that callExit uses, but lists variables instead of
    // executing.
    return outputMappingExecutor
        .withValueForInVariable(in)
        .withValueForResultVariable(result)
        .evaluateVariables();
  }
}
