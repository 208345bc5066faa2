/*
 * Copies an event mapping set's file as UTF-8 into a target ending in ".eventmappings". It swaps
 * one guid string for another, both supplied by the caller rather than generated here.
 */
package ch.veltavan.ivy.richdialog.config.restricted.resource;

import ch.veltavan.ivy.resource.AbstractCopyAndModifyResourceCreator;
import ch.veltavan.ivy.richdialog.config.IEventMappingSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

public class RdEventMappingsCopy extends AbstractCopyAndModifyResourceCreator
{
  private String fOldGuid;
  private String fNewGuid;

  public RdEventMappingsCopy(IEventMappingSet source, IFile target, String oldGuid, String newGuid)
  {
    super((IFile) source.getResource(), target, "UTF-8", "Copying event mappings: "+source.getStorage().getFullPath());
    // Checked after the base constructor; any other file suffix throws IllegalArgumentException.
    if (!target.getName().endsWith(".eventmappings"))
    {
      throw new IllegalArgumentException("File "+target+" is not a process resource");
    }
    fOldGuid = oldGuid;
    fNewGuid = newGuid;
  }

  protected String modifyContent(String content, IProgressMonitor monitor)
  {
    try
    {
      monitor.setTaskName("Modify content");
      // Plain text replacement of every occurrence; a null old or new guid throws
      // NullPointerException.
      return content.replace(fOldGuid, fNewGuid);
    }
    finally
    {
      monitor.done();
    }
  }

}
