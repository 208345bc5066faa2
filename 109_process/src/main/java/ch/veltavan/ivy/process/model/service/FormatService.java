package ch.veltavan.ivy.process.model.service;

import ch.veltavan.ivy.process.model.BaseElement;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class FormatService
{
  private final BaseElement baseElement;

  public FormatService(BaseElement baseElement)
  {
    this.baseElement = baseElement;
  }

  /**
   * Returns an abbreviated element name suitable for presenting to the user in labels.
   *
   * @return the abbreviated element name
   */
  public String name()
  {
    // Line breaks become spaces before abbreviating, so the label stays on one line. A null name
    // stays null, and callers treat it as blank.
    var noLineBreaks = Strings.CS.replace(baseElement.getName(), "\n", " ");
    // The limit is 30 characters including the "..." suffix. A 40-character name becomes its first
    // 27 characters plus "...".
    return StringUtils.abbreviate(noLineBreaks, 30);
  }

  public String nameOrPid()
  {
    if (StringUtils.isBlank(name()))
    {
      return baseElement.getPid().toString();
    }
    else
    {
      return name();
    }
  }

  public String optionalNameAndPid()
  {
    StringBuilder builder = new StringBuilder();

    // A blank name gives only the PID. Otherwise the result is "name <pid>", for example "Review
    // <pid>".
    if (StringUtils.isBlank(name()))
    {
      builder.append(baseElement.getPid());
    }
    else
    {
      builder.append(name());
      builder.append(" <");
      builder.append(baseElement.getPid());
      builder.append(">");
    }
    return builder.toString();
  }

  /**
   * Create path format service with delimiter " -> ".
   *
   * @return the path format service
   */
  public PathFormatService path()
  {
    return new PathFormatService(this.baseElement);
  }

  /**
   * Create path format service with custom delimiter.
   *
   * @param pathDelimiter path delimiter
   *
   * @return the path format service
   */
  public PathFormatService path(String pathDelimiter)
  {
    return new PathFormatService(this.baseElement, pathDelimiter);
  }

}
