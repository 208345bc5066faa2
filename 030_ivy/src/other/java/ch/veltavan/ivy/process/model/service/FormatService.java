package ch.veltavan.ivy.process.model.service;

import ch.veltavan.ivy.process.model.BaseElement;

import org.apache.commons.lang3.StringUtils;

public class FormatService
{

  private BaseElement baseElement;

  public FormatService(BaseElement baseElement) {
    this.baseElement = baseElement;
  }
  
  /**
   * Name of the BaseElement
   */
  public String name() {
    
    // A null name stays null through replace and abbreviate. Only "\n" is replaced, so "\r" is
    // kept.
    String nameWithoutLineBreaks = StringUtils.replace(baseElement.getName(), "\n", " ");
    // The result is at most 30 characters including the ellipsis. For example, a 40-character name
    // becomes its first 27 characters plus "...".
    return StringUtils.abbreviate(nameWithoutLineBreaks, 30);
  }
  
  /**
   * Name or Pid of the BaseElement. If the name is blank then the Pid is used
   */
  public String nameOrPid() {

    // Blank covers null, empty and whitespace-only names.
    if (StringUtils.isBlank(name())) {
      return baseElement.getPid().toString();
    }
    return name();
  }
  
  /**
   * Name and Pid of the BaseElement. If the name is blank then only the Pid is
   * used
   */
  public String optionalNameAndPid() {

    var stringBuilder = new StringBuilder();
    // With a name the output is the name followed by the pid in angle brackets. Without one it is
    // the bare pid.
    if (StringUtils.isBlank(name())) {
      stringBuilder.append(baseElement.getPid());
    }
    else {
      stringBuilder.append(name());
      stringBuilder.append(" <");
      stringBuilder.append(baseElement.getPid());
      stringBuilder.append(">");
    }

    return stringBuilder.toString();
  }

  /**
   * the path service, separated by the default path separator (" -> ").
   */
  public PathFormatService path() {
    return new PathFormatService(baseElement);
  }
  
  /**
   * the path service.
   * 
   * @param pathDelimiter the delimiter to use in the path
   */
  public PathFormatService path(String pathDelimiter) {
    return new PathFormatService(baseElement, pathDelimiter);
  }
  
}
