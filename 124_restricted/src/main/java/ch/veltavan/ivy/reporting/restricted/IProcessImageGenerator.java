/*
 * Declares one operation that takes a project, a process element and a start flag, and returns
 * bytes.
 */
package ch.veltavan.ivy.reporting.restricted;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.project.IIvyProject;

public interface IProcessImageGenerator
{
  public byte[] getScaledByteArrayProcessImage(IIvyProject ivyProject, ZObject processElement, boolean isStartOfProcess);
}
