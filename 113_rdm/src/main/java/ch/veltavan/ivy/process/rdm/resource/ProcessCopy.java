package ch.veltavan.ivy.process.rdm.resource;

import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.ProcessNameExtensions;
import ch.veltavan.ivy.resource.AbstractCopyAndModifyResourceCreator;
import ch.veltavan.util.GuidUtil;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;

/**
 * Copies a Process resource and replaces the ID and the process
 * type by new, so that the resulting copy is also valid and no duplicate IDs will be created.
 */
public class ProcessCopy extends AbstractCopyAndModifyResourceCreator
{
  private final IProcess fProcess;
  private final String fNewType;
  private final String fOldGuid;
  private final String fNewGuid;

  /**
   * @param process process to copy
   * @param toLocation process file to copy to
   * @param newType the new type of the Process (null to skip replacing the Process type)
   */
  public ProcessCopy(IProcess process, IFile toLocation, String newType)
  {
    // The file is copied as UTF-8 text, so modifyContent works on strings.
    super((IFile)process.getResource(), toLocation, "UTF-8");
    
    // The target must have a process file name.
    if (!ProcessNameExtensions.isProcess(toLocation))
    {
      throw new IllegalArgumentException("File "+toLocation+" is not a process resource");
    }

    fProcess = process;
    fNewType = newType;
    fOldGuid = fProcess.getIdentifier();
    // Each copy gets a fresh id, so source and copy never share one.
    fNewGuid = GuidUtil.generateID();
  }

  protected String modifyContent(String oldContent)
  {
    // Plain text replacement of every occurrence of the old id in the file content.
    String newContent = oldContent.replace(fOldGuid, fNewGuid);
    // A null or empty new type keeps the source's type.
    if (!StringUtils.isEmpty(fNewType))
    {
      String oldType = fProcess.getType();
      newContent = newContent.replace(oldType, fNewType);
    }
    return newContent;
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
