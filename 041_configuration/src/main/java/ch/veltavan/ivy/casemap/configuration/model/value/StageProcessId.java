/*
 * Wraps a process id whose text is trimmed, with null becoming empty; getRaw and toString return
 * it unchanged.
 */
package ch.veltavan.ivy.casemap.configuration.model.value;

import org.apache.commons.lang3.StringUtils;

/**
 * Pid of a process.
 */
public record StageProcessId(String id) {
  public StageProcessId(String id)
  { 
    this.id = StringUtils.trimToEmpty(id); 
  }

  public String getRaw()
  {
    return id;
  }

  @Override
  public String toString()
  {
    return id;
  }
}
