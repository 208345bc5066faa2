/*
 * Stands in for the HTML dialog executor when a call is mocked. Opening renders nothing: it stores
 * the open config on the process request and returns MOCK. Ending reads that config back,
 * evaluates the start method parameters and builds a result tuple for the matching start method.
 * It then hands both to the MockedCall and returns that tuple as the dialog result.
 */
package ch.veltavan.ivy.dialog.execution.bpm.internal.activity.dialogcall;

import ch.veltavan.ivy.bpm.engine.client.Mocker;
import ch.veltavan.ivy.bpm.engine.restricted.mock.ResultTupleBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IDialogCallActivityExecutor;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.java.JavaRuntime;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.workflow.ICallStack;

import jakarta.inject.Inject;

public class MockedHtmlDialogCallExecutor extends AbstractHtmlDialogCallExecutor
{
  @Inject
  private Mocker.MockedCall mockedCall;

  @Override
  public IDialogCallActivityExecutor.Result openDialog(OpenUserDialogConfig config)
  {
    // Keyed by the class name so that endDialog can read the same config back from the request.
    processRequest.setParameter(OpenUserDialogConfig.class.getName(), config);
    return IDialogCallActivityExecutor.Result.MOCK;
  }

  @Override
  public DialogCallResult endDialog(Object in, ICallStack callStack)
  {
    try
    {
      var openConfig = (OpenUserDialogConfig) processRequest.getLocalParameter(OpenUserDialogConfig.class.getName());
      var parameters = openConfig.executeAndGetStartMethodParam();
      var results = createResultTuple(openConfig);
      mockedCall.call(parameters, results);
      return new DialogCallResult(results, in, callStack);
    }
    catch (NoSuchFieldException ex)
    {
      throw new IllegalArgumentException(ex);
    }
  }

  private static Tuple createResultTuple(OpenUserDialogConfig openConfig)
  {
    CallSignature startMethodConfigured = openConfig.getStartMethod();
    // The configured signature is matched ignoring its return type. If none of the dialog's start
    // methods match, an IllegalArgumentException names the method and the dialog.
    CallSignature startMethod = openConfig.getUserDialog().getStartMethods().stream()
      .map(IUdMethodDesc::getCallSignature)
      .filter(smSig -> smSig.equalsIgnoreReturn(startMethodConfigured))
      .findAny()
      .orElseThrow(() -> new IllegalArgumentException("Could not find start method ''" + startMethodConfigured + "'' of user dialog ''" + openConfig.getUserDialog().getId() + "''"));

    ProjectModel project = ch.veltavan.ivy.application.project.Project.of(openConfig.getUserDialog().project()).model();
    // The tuple is built with the class loader of the dialog's own project.
    ClassLoader classLoader = JavaRuntime.of(project).getClassLoader();
    return ResultTupleBuilder.build(startMethod, classLoader).toResultTuple();
  }

  @Override
  public boolean isResponsible()
  {
    return true;
  }
}
