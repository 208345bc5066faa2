/*
 * Method starts of HTML dialogs, whose request path is built with the same process-relative
 * construction that DialogRequestable uses.
 */
package ch.veltavan.ivy.process.model.element.event.start.dialog.html;

import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogMethodStart;
import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;

public interface HtmlDialogMethodStart extends DialogMethodStart {

  /**
   * The GUID must pass withLinkName's not-empty check; since the path is process-relative, its
   * link path is the process GUID followed by the GUID.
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
