/*
 * A process at the root of the hierarchy, carrying a full qualified name and a kind.
 */
package ch.veltavan.ivy.bpm.engine.restricted.model;

import ch.veltavan.ivy.process.model.ProcessKind;

import java.util.Comparator;

public interface ITopLevelProcess extends IProcess {

  /**
   * Null processes sort last, then by name ignoring case, with null names last.
   */
  Comparator<ITopLevelProcess> FULL_QUALIFIED_NAME_COMPARATOR = Comparator.nullsLast(
          Comparator.comparing(ITopLevelProcess::getFullQualifiedName,
                  Comparator.nullsLast(String::compareToIgnoreCase)));

  String getFullQualifiedName();

  ProcessKind getKind();

}
