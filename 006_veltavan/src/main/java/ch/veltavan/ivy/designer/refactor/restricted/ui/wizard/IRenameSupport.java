package ch.veltavan.ivy.designer.refactor.restricted.ui.wizard;

import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * Contract of a resource support that renames a single resource.<br>
 * It should be {@link IBrokenReferencesSupport broken references checking}.
 */
public interface IRenameSupport extends IBrokenReferencesSupport
{
  /**
   * @return The old namespace that represents the current namespace of the expectedly to commence changes.
   */
  String getOriginalNamespace();

  /**
   * @return The old name that represents the current name of the expectedly to commence changes.
   */
  String getOriginalName();

  /**
   * Accepts input request from the user.<br>
   * The processed input was already pre-checked and may be passed down to the refactoring plug-in.
   * @param namespace the namespace the element should receive
   * @param name the new name of the element
   * @return new status object including a status line that gives the user a visual feedback.
   */
  RefactoringStatus setNamespaceAndName(String namespace, String name);

  /**
   * Accepts a request if references should be updated.
   * @param updateReferences if references should be updated.
   * @return
   * new status object including a status line that gives the user a visual feedback.
   */
  RefactoringStatus setUpdateReferences(boolean updateReferences);
}
