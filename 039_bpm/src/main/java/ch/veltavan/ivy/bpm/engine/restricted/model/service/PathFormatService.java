package ch.veltavan.ivy.bpm.engine.restricted.model.service;

import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;

import org.apache.commons.lang3.StringUtils;

public class PathFormatService
{
  private final ProcessElement processElement;
  private final String pathDelimiter;

  public PathFormatService(IProcessElement processElement)
  {
    // The default delimiter is " > ".
    this(processElement, " > ");
  }
  
  public PathFormatService(IProcessElement processElement, String pathDelimiter)
  {
    // The element must be the engine's internal ProcessElement, or this throws ClassCastException.
    this.processElement = (ProcessElement) processElement;
    this.pathDelimiter = pathDelimiter;
  }

  /**
   *
   * @return string with the name of this {@link ProcessElement}. 
   * If no name is available it returns the id.
   * The name or id of its process and all parent processes is prepended to the path.
   */
  public String nameOrId()
  {
    StringBuilder builder = new StringBuilder();
    // Example: element "Check" in sub process "Sub" of process "Main" gives "Main > Sub > Check".
    builder.append(processNameOrId(processElement.getProcess()));
    builder.append(pathDelimiter);
    builder.append(processElement.format().nameOrId());
    return builder.toString();
  }

  /**
   * Recurses to the top process first so the path reads from root to this process. A blank name
   * falls back to the id.
   */
  private String processNameOrId(ch.veltavan.ivy.bpm.engine.internal.model.Process process)
  {
    StringBuilder builder = new StringBuilder();
    if (process.getParentProcess() != null)
    {
      builder.append(processNameOrId(process.getParentProcess()));
      builder.append(pathDelimiter);
    }
    if (!StringUtils.isBlank(process.getName()))
    {
      builder.append(process.getName());
    }
    else
    {
      builder.append(process.getId());
    }
    return builder.toString();
  }
}
