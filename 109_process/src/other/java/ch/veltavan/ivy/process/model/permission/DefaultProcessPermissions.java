/*
 * Decides whether viewing a process is permitted by its kind: HTML dialogs are denied, every other
 * kind is allowed.
 */
package ch.veltavan.ivy.process.model.permission;

import ch.veltavan.ivy.process.model.ProcessKind;

/**
 * Default permissions for processes
 */
public interface DefaultProcessPermissions {

  static boolean viewAllowed(ProcessKind processKind) {
    return switch (processKind) {
      case HTML_DIALOG -> false;
      default -> true;
    };
  }

}
