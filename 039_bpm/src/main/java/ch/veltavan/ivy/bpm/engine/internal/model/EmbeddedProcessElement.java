/*
 * An activity that holds an embedded process and bridges between its outer flow points and the
 * inner embedded points. The constructor builds four connector-point sets: inputs and entry
 * outputs sized by the incoming count, exit inputs and flow outputs sized by the outgoing count.
 * It pairs each flow input with an entry output and each exit input with a flow output, then
 * creates the embedded process. The two name-lookup methods walk these pairings to translate names
 * between the outer and inner sides.
 */
package ch.veltavan.ivy.bpm.engine.internal.model;

import ch.veltavan.ivy.bpm.engine.internal.model.bpmn.BpmnActivity;
import ch.veltavan.ivy.bpm.engine.internal.model.bpmn.EmbeddedProcessElementExecutorAdapter;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPoints;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPointsCreator;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementOutput;
import ch.veltavan.ivy.bpm.engine.internal.model.visitor.IExecutionModelVisitor;
import ch.veltavan.ivy.bpm.engine.restricted.model.IEmbeddedProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessElementInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IEmbeddedProcessElementExecutor;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.Iterator;

public class EmbeddedProcessElement extends BpmnActivity implements IEmbeddedProcessElement
{

  private final EmbeddedProcess embeddedProcess;
  private final ConnectorPoints<ProcessElementInput, InputName> flowInputs;
  private final ConnectorPoints<ProcessElementOutput, OutputName> flowOutputs;
  private final ConnectorPoints<ProcessElementOutput, OutputName> embeddedEntryOutputs;
  private final ConnectorPoints<ProcessElementInput, InputName> embeddedExitInputs;

  public <C, E extends IEmbeddedProcessElementExecutor<C>> EmbeddedProcessElement(
          Process parentProcess, ProcessElementInfo info, IBpmnElementMetaInfo<C, E> metaInfo,
          PID embeddedProcessId, String embeddedProcessName,
          int incomingSize, int outgoingSize)
  {
    super(parentProcess, info, new EmbeddedProcessElementExecutorAdapter<>(metaInfo));
    this.flowInputs = ConnectorPointsCreator.createFlowInputs(this, incomingSize);
    this.flowOutputs = ConnectorPointsCreator.createFlowOutputs(this, outgoingSize);
    this.embeddedEntryOutputs = ConnectorPointsCreator.createEmbeddedEntryOutputs(this, incomingSize);
    this.embeddedExitInputs = ConnectorPointsCreator.createEmbeddedExitInputs(this, outgoingSize);
    // Each pair of sets was created with the same size, so the iterator in connectElementInternal
    // never runs out; with unequal sets, next() would throw NoSuchElementException.
    this.connectElementInternal(flowInputs, embeddedEntryOutputs);
    this.connectElementInternal(embeddedExitInputs, flowOutputs);
    // The embedded process is created after super() has set this element's process, because the
    // EmbeddedProcess constructor reads getProcess().getKind().
    this.embeddedProcess = new EmbeddedProcess(embeddedProcessId, embeddedProcessName, this);
  }

  /**
   * Pairs by iteration order: the first input goes with the first output, the second with the
   * second, and so on.
   */
  private void connectElementInternal(ConnectorPoints<ProcessElementInput, InputName> inputs, ConnectorPoints<ProcessElementOutput, OutputName> outputs)
  {
    Iterator<ProcessElementOutput> outputIterator = outputs.iterator();
    for (ProcessElementInput input : inputs)
    {
      input.connectElementInternalWith(outputIterator.next());
    }
  }

  @Override
  public EmbeddedProcess getEmbeddedProcess()
  {
    return embeddedProcess;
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

  @Override
  public ConnectorPoints<ProcessElementOutput, OutputName> getEmbeddedEntryOutputs()
  {
    return embeddedEntryOutputs;
  }

  @Override
  public ConnectorPoints<ProcessElementInput, InputName> getEmbeddedExitInputs()
  {
    return embeddedExitInputs;
  }

  @Override
  public void acceptVisitor(IExecutionModelVisitor visitor)
  {
    visitor.visitEmbeddedProcessElement(this);
  }

  @Override
  public InputName getEmbeddedExitNameAssociatedWith(OutputName outputName)
  {
    // Scans every exit input for the one whose internal partner is this flow output. With two
    // outgoing flows, the second flow output is paired with the second exit input, so that exit
    // input's name is returned.
    ProcessElementOutput flowOutput = getFlowOutputs().get(outputName);
    for (ProcessElementInput exitInput : getEmbeddedExitInputs())
    {
      if (exitInput.getElementInternalConnectedWith() == flowOutput)
      {
        return exitInput.getName();
      }
    }
    // This is reached when no exit input is paired with the looked-up flow output.
    throw new IllegalArgumentException("No embedded exit associated with given output name " + outputName);
  }

  @Override
  public OutputName getEmbeddedEntryNameAssociatedWith(InputName inputName)
  {
    // No search is needed on the entry side, because each flow input holds a direct reference to
    // its paired entry output.
    ProcessElementInput flowInput = getFlowInputs().get(inputName);
    return flowInput.getElementInternalConnectedWith().getName();
  }

}
