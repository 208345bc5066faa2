package ch.veltavan.ivy.components;

import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * An Enumeration of all kinds of processes.
 */
public enum ProcessKind
{
  NORMAL("Business Process"),
  WEB_SERVICE("Web Service Process"),
  CALLABLE_SUB("Callable Sub Process"),
  RICH_DIALOG("Rich Dialog Logic"),
  HTML_DIALOG("Html Dialog Logic");

  /**
   * LinkedHashSet keeps the listed order NORMAL, CALLABLE_SUB, WEB_SERVICE rather than declaration
   * order, and the unmodifiable wrapper stops callers from changing this shared set.
   */
  private final static Set<ProcessKind> STANDARD_KINDS = Collections.unmodifiableSet(new LinkedHashSet<>(
          List.of(NORMAL, CALLABLE_SUB, WEB_SERVICE)));
  private final static Set<ProcessKind> USER_DIALOG_KINDS = Collections.unmodifiableSet(EnumSet.of(HTML_DIALOG));

  private final String processName;

  private ProcessKind(String processName)
  {
    this.processName = processName;
  }

  public String getProcessName()
  {
    return processName;
  }

  /**
   * The kind of the same name as the given kind of the process model, or null for null.
   */
  public static ProcessKind of(ch.veltavan.ivy.process.model.ProcessKind kind)
  {
    return kind == null ? null : valueOf(kind.name());
  }

  /**
   * Returns the process kinds which are used most often
   *
   * @return set of the 'standard' process kinds
   */
  public static Set<ProcessKind> getStandardKinds()
  {
    return STANDARD_KINDS;
  }

  /**
   * Returns the kinds related to user dialogs
   *
   * @return set of the user dialog process kinds
   */
  public static Set<ProcessKind> getUserDialogKinds()
  {
    return USER_DIALOG_KINDS;
  }

  /**
   * Returns all {@code ProcessKind} values.
   *
   * @return set of all process kinds
   */
  public static Set<ProcessKind> getAllKinds()
  {
    // Builds a new immutable set on each call; unlike STANDARD_KINDS, its iteration order is
    // unspecified.
    return Set.of(ProcessKind.values());
  }
}
