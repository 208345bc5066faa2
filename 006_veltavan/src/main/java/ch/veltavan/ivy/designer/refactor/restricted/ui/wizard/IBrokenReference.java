package ch.veltavan.ivy.designer.refactor.restricted.ui.wizard;

import org.eclipse.core.resources.IFile;

/**
 * Ordering comes from compareTo. A null getFileToOpen means there is no editor to open.
 */
public interface IBrokenReference extends Comparable<IBrokenReference>
{
  /**
   * @return How to present this reference inside a broken references list.
   */
  String getDisplayString();

  /**
   * @return The resource that needs to be displayed in an editor if this broken reference was clicked by the user.<br>
   * May be <code>null</code> if this reference is not displayable in an editor.
   */
  IFile getFileToOpen();
}
