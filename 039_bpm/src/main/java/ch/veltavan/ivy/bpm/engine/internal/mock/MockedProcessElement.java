/*
 * Stands in for a process element during a test. It copies the original's process, id, name and
 * type, its flow input and output names, and its error catchers. Execution goes through an adapter
 * that only applies a mock function to the process data. The original is kept so MockContext can
 * put it back into the model on close.
 */
package ch.veltavan.ivy.bpm.engine.internal.mock;

import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionContext;
import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessToken;
import ch.veltavan.ivy.bpm.engine.internal.model.IProcessElementExecutorAdapter;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPoints;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPointsCreator;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementOutput;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessElementInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;

import java.util.function.UnaryOperator;

public class MockedProcessElement extends ProcessElement
{
  private final ProcessElement original;
  private final ConnectorPoints<ProcessElementInput, InputName> flowInputs;
  private final ConnectorPoints<ProcessElementOutput, OutputName> flowOutputs;

  public <T> MockedProcessElement(ProcessElement original, UnaryOperator<T> mockFunction)
  {
    super(original.getProcess(),
            new ProcessElementInfo(original.getId(), original.getName(), original.getType()),
            new ExecutionAdapter<>(mockFunction));
    // The connector points are created with this element as owner, so input.getProcessElement() in
    // execute returns the mock and not the original.
    flowInputs = ConnectorPointsCreator.createFlowInputs(this, original.getFlowInputNames());
    flowOutputs = ConnectorPointsCreator.createFlowOutputs(this, original.getFlowOutputNames());
    // The original's error catchers are attached to the mock, so errors raised while the mock
    // stands in are caught where the replaced element's would be.
    original.getErrorCatchers().forEach(this::addErrorCatcher);
    this.original = original;
  }

  @Override
  public ConnectorPoints<ProcessElementInput, InputName> getFlowInputs()
  {
    return flowInputs;
  }

  @Override
  public ConnectorPoints<ProcessElementOutput, OutputName> getFlowOutputs()
  {
    return flowOutputs;
  }

  public ProcessElement original()
  {
    return original;
  }

  /**
   * Executor for the mock: entry has no effect, and execute replaces the token's process data with
   * the mock function's result.
   */
  private static final class ExecutionAdapter<T> implements IProcessElementExecutorAdapter
  {
    private final UnaryOperator<T> mockFunction;

    public ExecutionAdapter(UnaryOperator<T> mockFunction)
    {
      this.mockFunction = mockFunction;
    }

    @Override
    public ExecutionResult entry(ProcessElement processElement, ProcessEntryPath entryPath,
            ExecutionContext executionContext)
    {
      // The entry path and context are ignored, and the mock contributes nothing when the process
      // is entered at this element.
      return ExecutionResult.empty();
    }

    @Override
    public ExecutionResult execute(ProcessElementInput input, ProcessToken processToken,
            ExecutionContext executionContext)
    {
      // T is erased, so this cast is not checked here; the function receives whatever object the
      // token holds, and its result becomes the token's new data.
      T processData = mockFunction.apply((T) processToken.getProcessData());
      processToken.setProcessData(processData);
      // Whatever input the token arrived on, it leaves through the default flow output of the
      // element owning that input.
      return ExecutionResult.proceedAtOutput(
              input.getProcessElement().getFlowOutputs().getDefault(), processToken);
    }
  }
}
