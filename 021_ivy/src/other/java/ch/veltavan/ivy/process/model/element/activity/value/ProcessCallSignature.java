package ch.veltavan.ivy.process.model.element.activity.value;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.value.ProcessName;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Ivy Process Call Signature contains all required data to call a process:
 * <ul>
 * <li>the {@link ProcessName}</li>
 * <li>and the {@link CallSignature}</li>
 * </ul>
 */
public class ProcessCallSignature
{

  /**
   * Empty process call signature
   */
  public static final ProcessCallSignature EMPTY = new ProcessCallSignature(ProcessName.EMPTY, new CallSignature(
          StringUtils.EMPTY));
  public static final String SEPARATOR = ":";

  private final ProcessName targetProcess;
  private final CallSignature targetSignature;

  /**
   * Create a ProcessCallSignature with the given <code>
   * ProcessName</code> and the given <code>
   * CallSignature</code>.
   *
   * @param targetProcess the {@link ProcessName} of the targeted process
   * @param targetSignature the {@link CallSignature} of the targeted process
   */
  public ProcessCallSignature(ProcessName targetProcess, CallSignature targetSignature)
  {
    API.checkNotNull(targetProcess, "targetProcess");
    API.checkNotNull(targetSignature, "targetSignature");
    // Invariant: a signature is never set without a process. An empty process with an empty
    // signature is allowed, as EMPTY shows, and isEmpty relies on this.
    if (targetProcess.isEmpty() && !targetSignature.isEmpty())
    {
      throw new IllegalArgumentException("The targetProcess can not be empty if the target signature has a value");
    }
    this.targetProcess = targetProcess;
    this.targetSignature = targetSignature;
  }

  /**
   * Is the ProcessCallSignature an {@link ProcessCallSignature#EMPTY} ProcessCallSignature.
   *
   * @return true if the target process is empty.
   */
  public boolean isEmpty()
  {
    // Checking only the process is enough because the constructor rules out an empty process with
    // a non-empty signature.
    return targetProcess.isEmpty();
  }

  /**
   * The {@link ProcessName} of the target process.
   *
   * @return the process name
   */
  public ProcessName getProcessName()
  {
    return targetProcess;
  }

  /**
   * The {@link CallSignature} of the start event of an target process.
   *
   * @return the target call signature
   */
  public CallSignature getSignature()
  {
    return targetSignature;
  }

  /**
   * Returns the process name and the call signature separated by {@link #SEPARATOR}.
   */
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(targetProcess);
    sb.append(SEPARATOR);
    // The signature part uses CallSignature.toString, so an empty signature prints its placeholder
    // text after the separator.
    sb.append(targetSignature);
    return sb.toString();
  }

  @Override
  public boolean equals(Object other)
  {
    // There is no identity shortcut. The exact class must match, so subclasses never equal this
    // class.
    if (other == null)
    {
      return false;
    }

    if (this.getClass() != other.getClass())
    {
      return false;
    }

    final ProcessCallSignature otherProcessCallSignature = (ProcessCallSignature)other;

    return new EqualsBuilder()
            .append(this.getProcessName(), otherProcessCallSignature.getProcessName())
            .append(this.getSignature(), otherProcessCallSignature.getSignature())
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    // Uses the same two fields as equals to keep equal instances hashing alike.
    return new HashCodeBuilder()
            .append(this.targetProcess)
            .append(this.targetSignature)
            .toHashCode();
  }
}
