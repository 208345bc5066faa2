/*
 * Copies a rich dialog descriptor's file as UTF-8 into a target ending in ".rddescriptor". On the
 * way it replaces the descriptor's "guid" property text with a freshly generated ID, so the copy
 * does not carry the source's guid.
 */
package ch.veltavan.ivy.richdialog.config.restricted.resource;

import ch.veltavan.ivy.resource.AbstractCopyAndModifyResourceCreator;
import ch.veltavan.ivy.richdialog.config.IRichDialogDescriptor;
import ch.veltavan.util.GuidUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

public class RdDescriptorCopy extends AbstractCopyAndModifyResourceCreator
{
  private IRichDialogDescriptor fDescriptor;

  public RdDescriptorCopy(IRichDialogDescriptor source, IFile target)
  {
    super((IFile) source.getResource(), target, "UTF-8", "Copying descriptor: "+source.getStorage().getFullPath());
    // The name is checked only after the base constructor has run, so a bad target still throws
    // IllegalArgumentException.
    if (!target.getName().endsWith(".rddescriptor"))
    {
      throw new IllegalArgumentException("File "+target+" is not a dialog descriptor resource");
    }
    fDescriptor = source;
  }

  protected String modifyContent(String content, IProgressMonitor monitor)
  {
    try
    {
      monitor.setTaskName("Modify content");
      String oldGuid = fDescriptor.getProperty("guid");
      String newGuid = GuidUtil.generateID();
      // Replaces every occurrence of the old guid text anywhere in the file; a null guid property
      // makes String.replace throw NullPointerException.
      return content.replace(oldGuid, newGuid);
    }
    finally
    {
      monitor.done();
    }
  }

}
