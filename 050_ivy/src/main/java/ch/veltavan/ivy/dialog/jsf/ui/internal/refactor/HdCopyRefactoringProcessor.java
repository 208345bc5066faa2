/*
 * Builds the composite change that copies a project user dialog into a destination folder.
 * createChange adds four parts in a fixed order: a new package, the data class, the process with a
 * freshly generated GUID, and a plain copy of the dialog folder's remaining children. Those
 * remaining children are the direct subfolders and every direct file except ones ending in .d.json
 * or .p.json. Each copied child whose base name equals the source dialog name is renamed to the
 * destination name, and a read-only source gets its copy's read-only flag cleared.
 */
package ch.veltavan.ivy.dialog.jsf.ui.internal.refactor;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.designer.dialog.ui.refactor.AbstractUdCopyRefactoringProcessor;
import ch.veltavan.ivy.designer.refactor.restricted.change.SetReadOnlyFlagChange;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.util.GuidUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.internal.corext.refactoring.changes.CopyResourceChange;
import org.eclipse.jdt.internal.corext.refactoring.reorg.INewNameQuery;
import org.eclipse.jdt.internal.ui.refactoring.reorg.NewNameQueries;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;

@SuppressWarnings("restriction")
public class HdCopyRefactoringProcessor extends AbstractUdCopyRefactoringProcessor<IProjectUserDialog>
{
  /**
   * Suffixes of files that are left out of the plain copy; a file matches when its name ends with
   * any entry.
   */
  private static final List<String> FILE_EXTENSION_WITH_INNER_CHANGES = Arrays.asList(".d.json", ".p.json");

  public HdCopyRefactoringProcessor(IProjectUserDialog userDialog, IResource destination)
  {
    super(userDialog, destination);
  }

  @Override
  public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException
  {
    pm = EclipseUtil.ensureProgressMonitor(pm);
    pm.beginTask("Creating user dialog changes", 5);
    try
    {
      CompositeChange change = new CompositeChange("User Dialog Copy");
      change.add(createNewPackageChange(MonitorUtil.newSub(pm, 1)));
      // The GUID is generated once here and handed only to the process change.
      String newProcessGuid = GuidUtil.generateID();
      change.add(createDataClassChange(MonitorUtil.newSub(pm, 1)));
      change.add(createProcessChange(newProcessGuid, MonitorUtil.newSub(pm, 1)));
      // Plain copies go last, after the package, data class and process changes.
      change.add(createSimpleChildResourceCopyChange());
      return change;
    }
    finally
    {
      pm.done();
    }
  }

  private Change createSimpleChildResourceCopyChange() throws CoreException
  {
    var fileChange = new CompositeChange("Copy user dialog resources without internal changes");
    for (IResource sourceResource : getSimpleChildResources())
    {
      IResource destination = getDestinationResourceChild(sourceResource);
      // A static query gives the copy its precomputed, possibly renamed name without prompting the
      // user.
      INewNameQuery nameQuery = new NewNameQueries().createStaticQuery(destination.getName());
      fileChange.add(new CopyResourceChange(sourceResource, getDestinationResource(), nameQuery));

      // A read-only source would give a read-only copy, so an extra change clears the flag on the
      // destination handle.
      if (sourceResource.getResourceAttributes().isReadOnly())
      {
        fileChange.add(new SetReadOnlyFlagChange(destination, false));
      }
    }
    return fileChange;
  }

  private IResource getDestinationResourceChild(IResource source)
  {
    IFolder destination = getDestinationResource();
    String targetName = source.getName();
    // Only names whose base equals the source dialog name exactly are renamed, and
    // Strings.CS.replace then swaps every case-sensitive occurrence in the full name. For example,
    // with source Foo and destination Bar, Foo.f.json becomes Bar.f.json, but FooData.f.json keeps
    // its name.
    String baseName = baseName(targetName);
    if (baseName.equals(getSourceName()))
    {
      targetName = Strings.CS.replace(targetName, baseName, getDestinationName());
    }
    if (source instanceof IFile)
    {
      return destination.getFile(targetName);
    }
    if (source instanceof IFolder)
    {
      return destination.getFolder(targetName);
    }
    // The visitor also collects other containers, and those reach this exception.
    throw new IllegalStateException("Resource " + source + " must be a file or folder.");
  }

  private static String baseName(String fileName)
  {
    // Names ending in .f.json take everything before the last .f.json instead of the PathUtils
    // basename, so Foo.f.json yields Foo.
    String baseName = PathUtils.toBasename(fileName);
    if (fileName.endsWith(".f.json"))
    {
      baseName = StringUtils.substringBeforeLast(fileName, ".f.json");
    }
    return baseName;
  }

  private List<IResource> getSimpleChildResources() throws CoreException
  {
    // The cast assumes the dialog's resource is a folder and fails with ClassCastException
    // otherwise.
    IFolder sourceDialogFolder = (IFolder) getSourceResourceDataModel().getResource();
    List<IResource> files = new ArrayList<>();
    sourceDialogFolder.accept(resource ->
    {
      // The root returns true so the visitor enters it once. Each child returns false, so only
      // direct children are collected and subfolders are not walked.
      if (resource.equals(sourceDialogFolder))
      {
        return true;
      }
      // Subfolders are added whole, whatever files they hold.
      if (resource instanceof IContainer)
      {
        files.add(resource);
      }
      if (resource instanceof IFile)
      {
        String fileName = resource.getName();
        var filtered = FILE_EXTENSION_WITH_INNER_CHANGES.stream().filter(ext -> fileName.endsWith(ext)).findAny();
        if (filtered.isEmpty())
        {
          files.add(resource);
        }
      }
      return false;
    });
    return files;
  }

}
