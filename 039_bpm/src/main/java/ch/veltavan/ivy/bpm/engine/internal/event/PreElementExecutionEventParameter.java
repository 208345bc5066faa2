/*
 * Data for the event sent before an element runs, for one of two kinds of input. Either the
 * element is reached over a sequence flow, described by the flow id and input name, or it is
 * entered through a process entry path. Each constructor sets only the fields of its own kind, so
 * the getters of the other kind return null.
 */
package ch.veltavan.ivy.bpm.engine.internal.event;

import ch.veltavan.ivy.bpm.engine.internal.debug.RequestThread;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IProcessToken;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.process.model.value.PID;

/**
 * Contains additional information about a pre element execution event.
 */
public class PreElementExecutionEventParameter extends ElementExecutionEventParameter
{
  private PID inputSequenceFlowId;
  private InputName inputName;
  private ProcessEntryPath processEntryPath;
  
  /**
   * Sequence-flow case: processEntryPath stays null.
   */
  public PreElementExecutionEventParameter(IProcessElement processElement, RequestThread requestThread, PID inputSequenceFlowId, InputName inputName, IProcessToken processToken)
  {
    super(processElement, requestThread, processToken);
    this.inputSequenceFlowId = inputSequenceFlowId;
    this.inputName = inputName;
  }

  /**
   * Entry-path case: the token, inputSequenceFlowId and inputName stay null, and only a concrete
   * ProcessElement is accepted.
   */
  public PreElementExecutionEventParameter(ProcessElement processElement, RequestThread requestThread, ProcessEntryPath processEntryPath)
  {
    super(processElement, requestThread, null);
    this.processEntryPath = processEntryPath;
  }

  /**
   * @return the inputSequenceFlowId
   */
  public PID getInputSequenceFlowId()
  {
    return inputSequenceFlowId;
  }

  /**
   * @return the inputName
   */
  public InputName getInputName()
  {
    return inputName;
  }
  
  /**
   * @return the process entry path
   */
  public ProcessEntryPath getProcessEntryPath()
  {
    return processEntryPath;
  }
}
