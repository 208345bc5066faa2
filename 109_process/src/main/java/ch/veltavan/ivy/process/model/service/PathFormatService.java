/*
 * Builds a path string that runs from the outermost process down to the element, with the
 * delimiter between segments. Each public method finds the element's parent process, recurses up
 * through embedded processes so that outer segments come first, then appends the element's own
 * FormatService label. nameOrPid gives a name or PID per segment; optionalNameAndPid adds the PID
 * in angle brackets after a name.
 */
package ch.veltavan.ivy.process.model.service;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.EmbeddedProcess;
import ch.veltavan.ivy.process.model.HierarchicElement;

/**
 * Path format service to generate element path strings.
 *
 */
public class PathFormatService
{

  private final BaseElement baseElement;

  /**
   * Inserted between each pair of segments; the one-argument constructor uses " -> ".
   */
  private final String pathDelimiter;

  public PathFormatService(BaseElement baseElement)
  {
    this(baseElement, " -> ");
  }

  /**
   * Create path format service.
   *
   * @param baseElement base element to generate path for.
   * @param pathDelimiter path delimiter
   */
  public PathFormatService(BaseElement baseElement, String pathDelimiter)
  {
    this.baseElement = baseElement;
    this.pathDelimiter = pathDelimiter;
  }

  /**
   * Example with " -> ": an element Check inside an embedded process element Sub of process P
   * gives "P -> Sub -> Check".
   */
  public String nameOrPid()
  {
    StringBuilder builder = new StringBuilder();
    var parentProcess = getParentProcess();
    if (parentProcess != null)
    {
      processNameOrPid(builder, parentProcess);
      builder.append(pathDelimiter);
    }
    builder.append(baseElement.format()
            .nameOrPid());
    return builder.toString();
  }

  public String optionalNameAndPid()
  {
    StringBuilder builder = new StringBuilder();
    var parentProcess = getParentProcess();
    if (parentProcess != null)
    {
      processOptionalNameAndPid(builder, parentProcess);
      builder.append(pathDelimiter);
    }
    builder.append(baseElement.format()
            .optionalNameAndPid());
    return builder.toString();
  }

  /**
   * Only a HierarchicElement has a parent; for any other element, null reduces the path to the
   * element's own label.
   */
  private BaseProcess getParentProcess()
  {
    if (baseElement instanceof HierarchicElement)
    {
      return ((HierarchicElement) baseElement).getParentProcess();
    }
    return null;
  }

  private void processNameOrPid(StringBuilder builder, BaseProcess process)
  {
    // Recursion stops at the first process that is not an EmbeddedProcess, and an embedded process
    // is labelled by its embedding element rather than by the process itself.
    if (process instanceof EmbeddedProcess)
    {
      var embeddedProcess = (EmbeddedProcess) process;
      processNameOrPid(builder, embeddedProcess.getParentProcess());
      builder.append(pathDelimiter);
      builder.append(embeddedProcess.getEmbeddedProcessElement().format().nameOrPid());
    }
    else
    {
      builder.append(process.format().nameOrPid());
    }
  }

  private void processOptionalNameAndPid(StringBuilder builder, BaseProcess process)
  {
    if (process instanceof EmbeddedProcess)
    {
      var embeddedProcess = (EmbeddedProcess) process;
      processOptionalNameAndPid(builder, embeddedProcess.getParentProcess());
      builder.append(pathDelimiter);
      builder.append(embeddedProcess.getEmbeddedProcessElement().format().optionalNameAndPid());
    }
    else
    {
      builder.append(process.format().optionalNameAndPid());
    }
  }
}
