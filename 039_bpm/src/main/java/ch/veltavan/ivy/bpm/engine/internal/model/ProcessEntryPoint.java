/*
 * Pairs a process element with one entry path into it, as an immutable value.
 */
package ch.veltavan.ivy.bpm.engine.internal.model;

import ch.veltavan.api.API;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;

public class ProcessEntryPoint
{
  private final ProcessElement processElement;
  private final ProcessEntryPath entryPath;

  /**
   * Both arguments are checked for null before any field is assigned.
   */
  public ProcessEntryPoint(ProcessElement processElement, ProcessEntryPath entryPath)
  {
    API.checkParameterNotNull(processElement, "processElement");
    API.checkParameterNotNull(entryPath, "entryPath");
    this.processElement = processElement;
    this.entryPath = entryPath;
  }

  public ProcessElement getProcessElement()
  {
    return processElement;
  }

  public ProcessEntryPath getEntryPath()
  {
    return entryPath;
  }

}
