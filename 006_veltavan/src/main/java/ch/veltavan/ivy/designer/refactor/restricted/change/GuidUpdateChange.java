/*
 * A search-and-replace text change that swaps an old inner unique ID for a new one.
 */
package ch.veltavan.ivy.designer.refactor.restricted.change;

import org.eclipse.core.resources.IFile;

public class GuidUpdateChange extends SearchReplaceTextFileChange
{
  public GuidUpdateChange(IFile source, IFile destination, String oldGuid, String newGuid)
  {
    super("Update inner unique ID", source, destination, oldGuid, newGuid);
  }
}
