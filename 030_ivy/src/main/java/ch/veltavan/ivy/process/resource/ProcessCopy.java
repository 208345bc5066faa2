/*
 * Copies a process file to a target process file, rewriting the copied text so the copy gets its
 * own identifier and, optionally, a new type. The constructor reads the source's identifier and
 * generates the replacement once, so getOldGuid and getNewGuid report exactly the pair that
 * modifyContent substitutes.
 */
package ch.veltavan.ivy.process.resource;

import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.ProcessNameExtensions;
import ch.veltavan.ivy.resource.AbstractCopyAndModifyResourceCreator;
import ch.veltavan.util.GuidUtil;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Creates a copy of a process with a new guid
 * 
 */
public class ProcessCopy extends AbstractCopyAndModifyResourceCreator
{

  private IProcess fProcess;
  private String fNewType;
  private String fOldGuid;
  private String fNewGuid;
  
  public ProcessCopy(IProcess source, IFile target, String type)
  {
    super((IFile)source.getResource(), target, "UTF-8", 
            "Copying process: "+source.getResource().getFullPath());
    // This check can only follow super(...) because the superclass call must come first; a target
    // that is not a process file fails with IllegalArgumentException.
    if (!ProcessNameExtensions.isProcess(target))
    {
      throw new IllegalArgumentException("File "+target+" is not a process resource");
    }
    fProcess = source;
    fNewType = type;
    fOldGuid = fProcess.getIdentifier();
    // Generated once per instance, so every modifyContent call and getNewGuid use the same value.
    fNewGuid = GuidUtil.generateID();
  }
  
  @Override
  protected String modifyContent(String content, IProgressMonitor monitor)
  {
    try
    {
      monitor.setTaskName("Modify content");
      // the copy gets the freshly generated identifier instead of the source's one
      content = content.replace(fOldGuid, fNewGuid);
      // With a null or empty type only the identifier is swapped; otherwise every literal
      // occurrence of the source's type text is replaced.
      if (!StringUtils.isEmpty(fNewType))
      {
        String oldType = fProcess.getType();
        content = content.replace(oldType, fNewType);
      }
      return content;
    }
    finally
    {
      // Done in finally so the monitor is closed even when a replacement throws.
      monitor.done();
    }
  }

  public String getOldGuid()
  {
    return fOldGuid;
  }
  
  public String getNewGuid()
  {
    return fNewGuid;
  }
}
