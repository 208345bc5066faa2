/*
 * Web startable tied to a process element, adding a required PID to the shared WebStartableValue.
 * Equality needs the same class, an equal value and an equal pid; hashCode combines the base hash
 * with the pid so it stays consistent with equals.
 */
package ch.veltavan.ivy.workflow.restricted.start;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.workflow.start.IProcessWebStartable;

import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class ProcessWebStartable extends WebStartable implements IProcessWebStartable
{
  private final PID pid;

  public ProcessWebStartable(WebStartableValue value, PID pid)
  {
    super(value);
    API.checkParameterNotNull(pid, "pid");
    this.pid = pid;
  }

  @Override
  public PID pid()
  {
    return pid;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (!super.equals(obj))
    {
      return false;
    }
    if (obj.getClass() != getClass())
    {
      return false;
    }
    // The cast cannot fail here, because super.equals already returned false for null and for a
    // different class.
    ProcessWebStartable other = (ProcessWebStartable) obj;
    return new EqualsBuilder().appendSuper(super.equals(obj)).append(pid, other.pid).isEquals();
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(super.hashCode(), pid);
  }
}
