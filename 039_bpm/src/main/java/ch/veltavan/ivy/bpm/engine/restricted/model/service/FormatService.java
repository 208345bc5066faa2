package ch.veltavan.ivy.bpm.engine.restricted.model.service;

import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;

import org.apache.commons.lang3.StringUtils;

public class FormatService
{
  private final IProcessElement processElement;

  public FormatService(IProcessElement processElement)
  {
    this.processElement = processElement;
  }
  
  /**
   * Adds the Id in < and > characters behind the name of the {@link IProcessElement}.
   * If the {@link IProcessElement} has no name, the id is returned.
   * 
   * @return name <id> or id  formatted string
   */
  public String optionalNameAndId()
  {
    StringBuilder builder = new StringBuilder();
    
    // A blank name (null, empty or whitespace only) falls back to the id alone, so the result
    // never starts with " <".
    if (StringUtils.isBlank(processElement.getName())) 
    {
      builder.append(processElement.getId());
    }
    else
    {
      // Example: name "Review" with id "A1" gives "Review <A1>".
      builder.append(processElement.getName());
      builder.append(" <"); 
      builder.append(processElement.getId());
      builder.append(">");
    }
    return builder.toString();
  }

  /**
   * Name or id of the {@link IProcessElement}.
   * 
   * @return name or id
   */
  public String nameOrId()
  {
    // Uses the same blank rule as optionalNameAndId: a whitespace-only name counts as missing.
    if (!StringUtils.isBlank(processElement.getName())) 
    {
      return processElement.getName();
    }
    else
    {
      return processElement.getId().toString();
    }
  }

  /**
   * @return {@link PathFormatService} of this {@link IProcessElement}
   */
  public PathFormatService path()
  {
     return new PathFormatService(processElement);
  }

  /**
   * @param pathDelimiter delimiter to use in path
   * @return {@link PathFormatService} of this {@link IProcessElement}
   */
  public PathFormatService path(String pathDelimiter)
  {
     return new PathFormatService(processElement, pathDelimiter);
  }
}
