/*
 * Builds one connection from a source process element's output to a target element's input,
 * choosing which connector-point sets to use. The constructor fixes the source and an optional
 * output name. as() may store a connector id that applies only to the next to() call. to() records
 * the target and input name, then uses flow points when both elements share a process and embedded
 * points otherwise. A null name falls back to the default point of the chosen set.
 */
package ch.veltavan.ivy.bpm.engine.internal.model;

import ch.veltavan.api.API;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPoints;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementOutput;
import ch.veltavan.ivy.bpm.engine.restricted.model.IConnectorService;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputName;
import ch.veltavan.ivy.process.model.value.PID;

public class ConnectorService implements IConnectorService
{
  private final ProcessElement sourceProcessElement;
  /**
   * Null means getOutput returns the default output of whichever set, flow or embedded, to()
   * selects.
   */
  private final OutputName outputName;
  private ProcessElement targetProcElement;
  private InputName inName;
  /**
   * Set by as() and cleared in to() after one use; null makes connectTo run without an explicit
   * id.
   */
  private PID connectorId;

  public ConnectorService(ProcessElement sourceProcessElement)
  {
    // Passing a null output name makes every connection from this service start at the default
    // output.
    this(sourceProcessElement, null);
  }

  public ConnectorService(ProcessElement sourceProcessElement, OutputName outputName)
  {
    API.checkNotNull(sourceProcessElement, "sourceProcessElement");
    this.sourceProcessElement = sourceProcessElement;
    this.outputName = outputName;
  }

  @Override
  public void to(IProcessElement targetProcessElement)
  {
    to(targetProcessElement, null);
  }

  @Override
  public void to(IProcessElement targetProcessElement, InputName inputName)
  {
    API.checkNotNull(targetProcessElement, "targetProcessElement");
    // The cast throws ClassCastException for an IProcessElement that is not a ProcessElement.
    targetProcElement = (ProcessElement) targetProcessElement;
    // This field and targetProcElement must be assigned before the input helpers below run,
    // because getInput and the getters read them rather than taking parameters.
    inName = inputName;
    ProcessElementOutput sourceOutput;
    ProcessElementInput targetInput;
    // The two processes are compared by reference. When they differ, the connection crosses
    // between an embedded process and its surroundings, so the embedded connector points are used.
    if (sourceProcessElement.getProcess() == targetProcessElement.getProcess())
    {
      sourceOutput = getFlowOutput();
      targetInput = getFlowInput();
    }
    else
    {
      sourceOutput = getEmbeddedOutput();
      targetInput = getEmbeddedInput();
    }
    // The id set by as() is used only for the next call to to() on this instance.
    if (connectorId != null)
    {
      sourceOutput.connectTo(targetInput, connectorId);
      connectorId = null;
    }
    else
    {
      sourceOutput.connectTo(targetInput);
    }
  }

  private ProcessElementOutput getFlowOutput()
  {
    return getOutput(sourceProcessElement.getFlowOutputs());
  }

  private ProcessElementOutput getEmbeddedOutput()
  {
    ConnectorPoints<ProcessElementOutput, OutputName> embeddedOutputs;
    // An EmbeddedProcessElement source connects from its embedded entry outputs; any other source
    // in a different process connects from its embedded end outputs.
    if (sourceProcessElement instanceof EmbeddedProcessElement)
    {
      embeddedOutputs = sourceProcessElement.getEmbeddedEntryOutputs();
    }
    else
    {
      embeddedOutputs = sourceProcessElement.getEmbeddedEndOutputs();
    }
    return getOutput(embeddedOutputs);
  }

  private ProcessElementOutput getOutput(ConnectorPoints<ProcessElementOutput, OutputName> connectorPoints)
  {

    if (outputName == null)
    {
      return connectorPoints.getDefault();
    }
    return connectorPoints.get(outputName);
  }

  private ProcessElementInput getFlowInput()
  {
    return getInput(targetProcElement.getFlowInputs());
  }

  private ProcessElementInput getEmbeddedInput()
  {
    ConnectorPoints<ProcessElementInput, InputName> embeddedInputs;
    // This mirrors the output side: an EmbeddedProcessElement target receives on its exit inputs,
    // and any other target receives on its embedded start inputs.
    if (targetProcElement instanceof EmbeddedProcessElement)
    {
      embeddedInputs = targetProcElement.getEmbeddedExitInputs();
    }
    else
    {
      embeddedInputs = targetProcElement.getEmbeddedStartInputs();
    }
    return getInput(embeddedInputs);
  }

  /**
   * Despite its parameter name, this also resolves flow inputs: a null inName selects the default
   * point, otherwise the named one.
   */
  private ProcessElementInput getInput(ConnectorPoints<ProcessElementInput, InputName> embeddedInputs)
  {
    if (inName == null)
    {
      return embeddedInputs.getDefault();
    }
    return embeddedInputs.get(inName);
  }

  @Override
  public IConnectorService as(PID connectorModelId)
  {
    connectorId = connectorModelId;
    return this;
  }

}
