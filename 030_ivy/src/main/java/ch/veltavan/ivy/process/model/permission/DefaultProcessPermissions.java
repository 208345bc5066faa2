/*
 * Decides by process kind whether viewing is allowed by default: every listed kind gives true
 * except HTML_DIALOG, and any kind not listed falls to the default branch, which also gives true.
 */
package ch.veltavan.ivy.process.model.permission;

import ch.veltavan.ivy.process.model.ProcessKind;

/**
 * Creates default process permissions
 */
public interface DefaultProcessPermissions
{
  static boolean viewAllowed(ProcessKind processKind) {
    switch(processKind) {
      case NORMAL:
       return true;
      case WEB_SERVICE:
        return true;
      case CALLABLE_SUB:
        return true;
      case HTML_DIALOG:
        return false;
      default:
        return true;
    }
  }
}
