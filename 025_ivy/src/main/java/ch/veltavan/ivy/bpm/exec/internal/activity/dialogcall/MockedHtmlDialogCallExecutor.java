/*
 * Runs a user dialog call without showing a dialog. openDialog stores the call configuration on
 * the process request and reports a mock result. endDialog later reads it back, evaluates the
 * start method arguments, builds a result tuple from the dialog's declared start method, and
 * passes both to the injected mocked call. endDialog therefore depends on openDialog having run
 * first on the same request.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.dialogcall;

import ch.veltavan.ivy.bpm.engine.client.Mocker;
import ch.veltavan.ivy.bpm.engine.restricted.mock.ResultTupleBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IDialogCallActivityExecutor;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.workflow.ICallStack;

import jakarta.inject.Inject;

/**
 * Execution of html dialogs per mocking.
 *
 */
public class MockedHtmlDialogCallExecutor extends AbstractHtmlDialogCallExecutor
{
  @Inject
  private Mocker.MockedCall mockedCall;

  @Override
  public IDialogCallActivityExecutor.Result openDialog(OpenUserDialogConfig config)
  {
    // Stored under the class name so that endDialog can fetch it with the same key.
    processRequest.setParameter(OpenUserDialogConfig.class.getName(), config);
    return IDialogCallActivityExecutor.Result.MOCK;
  }

  @Override
  public DialogCallResult endDialog(Object in, ICallStack callStack)
  {
    try
    {
      // Assumes a config was stored under this key earlier in the request.
      OpenUserDialogConfig openConfig = (OpenUserDialogConfig) processRequest.getLocalParameter(
              OpenUserDialogConfig.class.getName());
      Tuple parameters = openConfig.executeAndGetStartMethodParam();
      Tuple results = createResultTuple(openConfig);
      // The mock receives the evaluated arguments and the result tuple, and that same tuple
      // instance becomes the dialog result.
      mockedCall.call(parameters, results);
      return new DialogCallResult(results, in, callStack);
    }
    catch (NoSuchFieldException ex)
    {
      // Rethrown unchecked because endDialog declares no checked exceptions.
      throw new IllegalArgumentException(ex);
    }
  }

  private static Tuple createResultTuple(OpenUserDialogConfig openConfig)
  {
    CallSignature startMethodConfigured = openConfig.getStartMethod();
    // Matching ignores the return type, so the result tuple is built from the dialog's declared
    // signature. If nothing matches, an IllegalArgumentException is thrown.
    CallSignature startMethod = openConfig.getUserDialog().getStartMethods().stream()
            .map(IUdMethodDesc::getCallSignature)
            .filter(smSig -> smSig.equalsIgnoreReturn(startMethodConfigured))
            .findAny()
            .orElseThrow(() -> new IllegalArgumentException("Could not find start method ''" + startMethodConfigured +
                    "'' of user dialog ''" + openConfig.getUserDialog().getId() + "''"));
    Project project = openConfig.getUserDialog().project();
    // The project's class loader lets the start method's result types resolve within the dialog's
    // own project.
    ClassLoader classLoader = IJavaConfiguration.of(project).getClassLoader();
    return ResultTupleBuilder.build(startMethod, classLoader)
            .toResultTuple();
  }

  @Override
  public boolean isResponsible()
  {
    // Returns true without any check on the call.
    return true;
  }
}
