/*
 * Reports whether an application has a process start configured for the frame page type; a null
 * application counts as not framed.
 */
package ch.veltavan.ivy.webserver.internal.servlet.standard;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.workflow.StandardProcessType;
import ch.veltavan.ivy.workflow.standard.DefaultPagesConfigurator;

final class FrameHelper {

  private FrameHelper() {
  }

  static boolean isFramed(IApplication app) {
    if (app == null) {
      return false;
    }
    DefaultPagesConfigurator ctx = DefaultPagesConfigurator.of(app);
    return ctx.findProcessStart(StandardProcessType.DefaultFramePage).isPresent();
  }
}
