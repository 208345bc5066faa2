/*
 * Gives requestable dialog elements a GUID and derives their request path from it, so the GUID
 * serves as the link name.
 */
package ch.veltavan.ivy.process.model.element.event.start.dialog;

import ch.veltavan.ivy.process.model.element.Requestable;
import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;

public interface DialogRequestable extends Requestable {

  public void setGuid(String guid);

  public String getGuid();

  /**
   * Builds a process-relative path, so its link path is the process GUID followed by the dialog
   * GUID; forElement throws IllegalArgumentException when the pid has an empty field id.
   */
  @Override
  default RequestPath getRequestPath() {
    return RequestPath.create()
      .forElement(getPid())
      .withLinkName(getGuid())
      .withProcessName(getRootProcess().getFullQualifiedName())
      .toProcessRelativePath();
  }
}
