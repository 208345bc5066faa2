/*
 * Stores a reference as "library:path" and splits it at the last colon to recover either part.
 */
package ch.veltavan.ivy.casemap.configuration.restricted.model;

import ch.veltavan.ivy.process.model.value.PID;

import org.apache.commons.lang3.StringUtils;

public record ProcessReference(String value)
{
  public ProcessReference(String libraryName, String startRequestPath)
  {
    this(libraryName + ":" + startRequestPath);
  }

  public String getRawValue()
  {
    return value;
  }

  public String getLibrary()
  {
    return StringUtils.substringBeforeLast(value(), ":");
  }

  public String getStartRequestPath()
  {
    return StringUtils.substringAfterLast(value(), ":");
  }

  public PID getProcessPid()
  {
    if (isEmpty())
    {
      return null;
    }
    // For "lib:a/b/start" the path is "a/b/start", and the text before its last slash, "a/b", is
    // passed to PID.of.
    var shortPid = StringUtils.substringBeforeLast(getStartRequestPath(), "/");
    return PID.of(shortPid);
  }

  public boolean isEmpty()
  {
    return value().isEmpty();
  }

}
