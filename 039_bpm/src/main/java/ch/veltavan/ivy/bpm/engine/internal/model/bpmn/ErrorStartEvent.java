/*
 * Models an error start event. It is entered either by a caught error on its error input or
 * through its entry paths, and it leaves on a flow output. The constructor rejects null entry
 * paths, creates the error input and keeps the error code. Unless the event is a boundary event,
 * it also registers itself with its process as an error catcher for that code.
 * ErrorStartEventExecutorAdapter runs it.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.api.API;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPoints;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPointsCreator;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementOutput;
import ch.veltavan.ivy.bpm.engine.restricted.model.ErrorCatcher;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.engine.restricted.model.params.ErrorStartEventParams;
import ch.veltavan.ivy.process.model.value.ErrorCode;

import java.util.List;

public class ErrorStartEvent extends BpmnProcessElement
{
  private final ConnectorPoints<ProcessElementOutput,OutputName> flowOutputs = ConnectorPointsCreator.createFlowOutput(this);
  private final List<ProcessEntryPath> entryPaths;
  private final ConnectorPoints<ProcessElementInput,InputName> errorInputs;
  private final ErrorCode errorCode;

  public ErrorStartEvent(ErrorStartEventParams params)
  {
    // The adapter is given as a class rather than as an instance, unlike the other elements here.
    super(params, ErrorStartEventExecutorAdapter.class);
    // Rejects null entry paths before any field is set; an empty list passes the check.
    API.checkParameterNotNull(params.entryPaths, "entryPaths");
    this.entryPaths = params.entryPaths;
    // Created here rather than in a field initializer, after super has run, so getProcess and the
    // owner are available.
    this.errorInputs = ConnectorPointsCreator.createErrorInput(this);
    this.errorCode = params.errorCode;

    // Only non-boundary events add a process-wide ErrorCatcher built from this element and its
    // code; boundary events skip registration.
    if (!params.isBoundaryEvent)
    {
      getProcess().addErrorCatcher(new ErrorCatcher(errorCode, this));
    }
  }

  @Override
  public ConnectorPoints<ProcessElementOutput, OutputName> getFlowOutputs()
  {
    return flowOutputs;
  }

  @Override
  public List<ProcessEntryPath> getProcessEntryPaths()
  {
    // Returns the same list instance that came from the params.
    return entryPaths;
  }

  @Override
  public ConnectorPoints<ProcessElementInput, InputName> getErrorInputs()
  {
    return errorInputs;
  }

  public ErrorCode getErrorCode()
  {
    return errorCode;
  }
}
