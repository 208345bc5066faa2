/*
 * Creates a process override by copying a callable sub process and its data class into new files
 * in the current project. The hooks share state through four fields. getOriginalArtefacts finds
 * the original process and its data class, and defineReplacementResources works out the target
 * file handles. createAndModifyReplacementResources reads the fields that those two hooks fill, so
 * both must run before it. calculateOverrideDataClassId derives the new data class name from the
 * replacement process path.
 */
package ch.veltavan.ivy.designer.override.ui.wizard;

import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.checking.ProcessPathFormatChecker;
import ch.veltavan.ivy.override.restricted.ComponentOverride;
import ch.veltavan.ivy.override.restricted.OverrideType;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.process.rdm.resource.ProcessCopy;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.resource.DataClassCopy;
import ch.veltavan.ivy.scripting.dataclass.resource.DataClassFileExtensions;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

public class ProcessOverrideCreate extends AbstractOverrideCreate
{
  private IProcess fOriginalProcess;
  private IDataClass fOriginalDataclass;
  /**
   * Handle under the "processes" folder; set by defineReplacementResources, and the file exists
   * only after createAndModifyReplacementResources.
   */
  private IFile fReplacementProcessFile;
  private IFile fReplacementDataclassFile;
  
  public ProcessOverrideCreate(ComponentOverride override, boolean doCreateResources)
  {
    super(override, doCreateResources);
  }
  
  @Override
  protected String getTaskName()
  {
    return "Creating process override";
  }

  @Override
  protected OverrideType getCreatorType()
  {
    return OverrideType.PROCESS;
  }
  
  @Override
  protected void getOriginalArtefacts(String originalIdentifier, IProgressMonitor monitor)
  {
    try
    {
      fOriginalProcess = IProjectProcessManager.of(project()).findProcessByPath(originalIdentifier);
      // Only callable sub processes can be overridden; any other kind fails before the data class
      // lookup.
      if (fOriginalProcess.getKind() != ProcessKind.CALLABLE_SUB)
      {
        throw new IllegalArgumentException("Invalid process type for override: " + fOriginalProcess.getKind());
      }
      // The data class is found through the raw type of the process's data type, so it is the
      // class the process works on.
      fOriginalDataclass = IProjectDataClassManager.of(project()).findDataClass(fOriginalProcess.getModel().getDataType().getRawType());
    }
    finally
    {
      monitor.done();
    }
  }

  @Override
  protected void defineReplacementResources(String replacementIdentifier, IProgressMonitor monitor)
  {
    try
    {
      // For example, "a/b/Proc" maps to processes/a/b/Proc.p.json.
      IPath replacementProcPath = new Path(replacementIdentifier + ".p.json");
      IFolder procFolder = (IFolder)getProject().findMember("processes");
      fReplacementProcessFile = procFolder.getFile(replacementProcPath);

      String dataclassId = calculateOverrideDataClassId(replacementIdentifier, IIvyProject.of(project()));
      IPath replacementDataclassPath = new Path(
                  DataClassFileExtensions.addDataClassFileExtension(dataclassId.replace('.', '/')));
      IFolder dataclassFolder = (IFolder)getProject().findMember("dataclasses");
      fReplacementDataclassFile = dataclassFolder.getFile(replacementDataclassPath);
    }
    finally
    {
      monitor.done();
    }
  }

  @Override
  protected void createAndModifyReplacementResources(IProgressMonitor monitor) throws CoreException
  {
    monitor.beginTask("Creating override files", 2);
    try
    {
      // The data class is copied first because the process copy needs the new data class
      // identifier to point at it.
      DataClassCopy dataclassCopy = new DataClassCopy(fOriginalDataclass, fReplacementDataclassFile);
      dataclassCopy.createResources();
      ProcessCopy processCopy = new ProcessCopy(fOriginalProcess, fReplacementProcessFile, dataclassCopy.getNewDataClassIdentifier());
      processCopy.createResources();
    }
    finally 
    {
      monitor.done();
    }
  }

  @Override
  protected IResource getReplacementResource()
  {
    return fReplacementProcessFile;
  }

  public static String calculateOverrideDataClassId(String processPath, IIvyProject project)
  {
    // StringUtils.split drops empty tokens, so "a//Proc" yields two segments; an empty path yields
    // none and ends as "<default namespace>.Data".
    String[] segments = StringUtils.split(processPath, '/');
    for (int i = 0; i<segments.length; i++)
    {
      String segment = segments[i];
      // A first segment from the group name exceptions, here called X: "X/Proc" becomes "<default
      // namespace>.ProcData", and "X/a/Proc" first becomes ".a.ProcData".
      if (i==0 && ProcessPathFormatChecker.PROCESSPATH_GROUPNAME_EXCEPTIONS.contains(segment))
      {
        segment = segments.length==2 ? 
                getDefaultNamespace(project) :
                  ""; // move subprocess package to top NS
      }
      // Segments that fail the identifier check get an underscore prefix; if "1x" fails it,
      // "1x/Proc" gives "_1x.ProcData".
      if (!StringUtils.isEmpty(segment) && !CommonFormats.JAVA_IDENTIFIER.test(segment))
      {
        segment = '_'+segment;
      }
      segments[i] = segment;
    }
    String fqn = StringUtils.join(segments, '.') + "Data";
    // A name without a dot, such as "ProcData" from "Proc", is placed in the default namespace;
    // otherwise the leading dot left by an emptied first segment is removed, giving "a.ProcData".
    if (!fqn.contains("."))
    {
      fqn = getDefaultNamespace(project)+"."+fqn;
    }
    else 
    {
      if (fqn.startsWith("."))
      {
        fqn = fqn.substring(1);
      }
    }
    return fqn;
  }

  private static String getDefaultNamespace(IIvyProject project) 
  {
    return IProjectDataClassManager.of(project.project()).getDefaultNamespace();
  }

}
