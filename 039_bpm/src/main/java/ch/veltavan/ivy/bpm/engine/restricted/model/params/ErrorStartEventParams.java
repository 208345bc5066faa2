/*
 * Executor parameters for an error start event. On top of the common process, info and meta info,
 * it adds the entry paths, the error code and whether the event is a boundary event.
 */
package ch.veltavan.ivy.bpm.engine.restricted.model.params;

import ch.veltavan.ivy.bpm.engine.restricted.model.IProcess;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessElementInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.process.model.value.ErrorCode;

import java.util.Collections;
import java.util.List;

public class ErrorStartEventParams  extends ExecutorParams
{
  public final List<ProcessEntryPath> entryPaths;
  public final ErrorCode errorCode;
  public final boolean isBoundaryEvent;

  public ErrorStartEventParams(IProcess process, ProcessElementInfo info, IBpmnElementMetaInfo<?, ?> metaInfo,
      List<ProcessEntryPath> entryPaths, ErrorCode errorCode, boolean isBoundaryEvent)
  {
    super(process, info, metaInfo);
    // Wraps the given list in a read-only view without copying it, so later changes to the
    // caller's list still show through. A null list throws NullPointerException.
    this.entryPaths = Collections.unmodifiableList(entryPaths);
    this.errorCode = errorCode;
    this.isBoundaryEvent = isBoundaryEvent;
  }

}
