/*
 * Enumerates process kinds, each with a short id and a display name, and offers fixed groups of
 * them.
 */
package ch.veltavan.ivy.process.model;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Stream;

public enum ProcessKind {
  NORMAL("business", "Business Process"),
  WEB_SERVICE("web-service", "Web Service Process"),
  CALLABLE_SUB("callable-sub", "Callable Sub Process"),
  HTML_DIALOG("html-dialog", "Html Dialog Logic");

  /**
   * Standard kinds hold every kind except HTML_DIALOG, which alone forms the user dialog kinds;
   * both sets are unmodifiable.
   */
  private static final Set<ProcessKind> STANDARD_KINDS;
  private static final Set<ProcessKind> USER_DIALOG_KINDS;
  private final String id;
  private final String processName;

  ProcessKind(String id, String processName) {
    this.id = id;
    this.processName = processName;
  }

  public String getId() {
    return this.id;
  }

  public String getProcessName() {
    return this.processName;
  }

  public static Set<ProcessKind> getStandardKinds() {
    return STANDARD_KINDS;
  }

  public static Set<ProcessKind> getUserDialogKinds() {
    return USER_DIALOG_KINDS;
  }

  /**
   * Builds a new immutable set of all kinds on each call.
   */
  public static Set<ProcessKind> getAllKinds() {
    return Set.of(values());
  }

  /**
   * Matches the display name, not the id, exactly; for example "Callable Sub Process" gives
   * CALLABLE_SUB while "callable-sub" gives null.
   */
  public static ProcessKind fromString(String processName) {
    return Stream.of(values())
            .filter(kind -> kind.processName.equals(processName))
            .findFirst()
            .orElse(null);
  }

  static {
    STANDARD_KINDS = Collections.unmodifiableSet(EnumSet.of(NORMAL, CALLABLE_SUB, WEB_SERVICE));
    USER_DIALOG_KINDS = Collections.unmodifiableSet(EnumSet.of(HTML_DIALOG));
  }
}
