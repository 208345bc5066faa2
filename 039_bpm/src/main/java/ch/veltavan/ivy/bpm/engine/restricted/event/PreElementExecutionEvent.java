/*
 * Event raised before a process element runs. It adds three values to its parent: the sequence
 * flow the element was reached by, an input name and a process entry path. Each is copied from a
 * PreElementExecutionEventParameter and any of them may be null.
 */
package ch.veltavan.ivy.bpm.engine.restricted.event;

import ch.veltavan.ivy.bpm.engine.internal.event.PreElementExecutionEventParameter;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.process.model.value.PID;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Gets fired before a process element starts execution.
 *
 */
public class PreElementExecutionEvent extends ElementExecutionEvent
{
  private final PID inputSequenceFlowId;
  private final InputName inputName;
  private final ProcessEntryPath processEntryPath;

  /**
   * creates a new event
   */
  public PreElementExecutionEvent(IBpmEngine source, PreElementExecutionEventParameter param)
  {
    // Runs first, so the parent takes the request thread, element, token and process data from the
    // same parameter object before the three fields below are read.
    super(source, param);
    this.inputSequenceFlowId = param.getInputSequenceFlowId();
    this.inputName = param.getInputName();
    this.processEntryPath = param.getProcessEntryPath();
  }
  
  /**
   * May be <code>null</code>.<br>
   * The ID of the last executed sequence flow.
   * 
   * @return the input flow id of the currently executed element
   */
  public PID getInputSequenceFlowId()
  {
    return inputSequenceFlowId;
  }
  
  /**
   * May be <code>null</code>.
   */
  public InputName getInputName()
  {
    return inputName;
  }
  
  /**
   * {@link ProcessEntryPath}
   * @return may be <code> null </code>
   */
  public ProcessEntryPath getProcessEntryPath()
  {
    return processEntryPath;
  }
  
  @Override
  public int hashCode()
  {
    // All three extra fields go into the hash even when null. HashCodeBuilder accepts null values,
    // so no guard is needed.
    return new HashCodeBuilder()
            .appendSuper(super.hashCode())
            .append(inputSequenceFlowId)
            .append(inputName)
            .append(processEntryPath)
            .toHashCode();
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj instanceof PreElementExecutionEvent)
    {
      PreElementExecutionEvent other = (PreElementExecutionEvent) obj;
      // Events match only when the parent comparison holds and all three fields are equal.
      // EqualsBuilder counts two nulls as equal, so two events with no entry path can still match.
      return new EqualsBuilder()
              .appendSuper(super.equals(obj))
              .append(inputSequenceFlowId, other.inputSequenceFlowId)
              .append(inputName, other.inputName)
              .append(processEntryPath, other.processEntryPath)
              .isEquals();
    }
    return false;
  }

  
  @Override
  public String toString()
  {
    // Adds the three fields after the parent output. With SHORT_PREFIX_STYLE, a null field prints
    // as <null> instead of failing.
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
            .appendSuper(super.toString())
            .append("inputSequenceFlowId", inputSequenceFlowId)
            .append("inputName", inputName)
            .append("processEntryPath", processEntryPath)
            .build();
  }
}
