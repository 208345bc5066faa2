/*
 * Immutable record holding a process element's PID, optional display name and parent process name.
 * It is filled either directly or from an IProcessElement, and getId exposes the PID's raw string.
 */
package ch.veltavan.ivy.bpm.error.impl;

import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.error.BpmProcessElement;
import ch.veltavan.ivy.process.model.value.PID;

import org.apache.commons.lang3.StringUtils;

public record BpmProcessElementImpl(PID pid, String name, String processName) implements BpmProcessElement
{
  public BpmProcessElementImpl(IProcessElement processElement)
  {
    this(processElement.getId(), processElement.getName(), processElement.getProcess().getName());
  }

  @Override
  public String getId()
  {
    return pid.getRawPid();
  }
  
  @Override
  public PID getPid()
  {
    return pid;
  }

  @Override
  public String getProcessName()
  {
    return processName;
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public String toString()
  {
    // A null or blank name falls back to the raw PID alone; otherwise the name comes first, e.g.
    // "Start <rawPid>".
    if (StringUtils.isBlank(name)) {
      return pid.getRawPid();
    }
    
    return name + " <" + pid.getRawPid() + ">";
  }
}
