/*
 * Backs a wizard page that imports a set of .iar archives. setSource scans a directory tree for
 * .iar files into a list of IvyArchiveRecord objects, and the page then toggles selection and the
 * copy option, with each setter returning a fresh WizardStatus from validate(). The record list is
 * shared state: refreshIvyArchives rebuilds it in place, reusing a record whose path matches
 * rather than creating a new one, and validation writes a status back into each record. run,
 * called through IRunnableWithProgress, takes the selected paths and hands them to an
 * IvyArchiveImporter in COPY or LINK mode, storing any failure in status instead of throwing it.
 */
package ch.veltavan.ivy.designer.project.ui.internal.ivyarchive;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.designer.ide.DesignerIDEPlugin;
import ch.veltavan.ivy.designer.ui.wizard.restricted.IWizardSupport;
import ch.veltavan.ivy.designer.ui.wizard.restricted.WizardStatus;
import ch.veltavan.ivy.library.ILibraryConfigurationManager;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IIvyProjectImporter;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Processor to import multiple ivy archives
 */
public class IvyArchiveImportProcessor implements IWizardSupport, IRunnableWithProgress
{
  /**
   * Last directory given to setSource, null until then; it is compared with the next value so that
   * an unchanged path skips the rescan.
   */
  private String selectedSourceDirectory;
  /**
   * Reset to OK at the start of each run and replaced by an error status if the import throws.
   */
  private IStatus status = Status.OK_STATUS; // final import status
  /**
   * Archives found by the scans, in first-seen order; rebuilt in place by refreshIvyArchives and
   * read by validation and run.
   */
  private final List<IvyArchiveRecord> ivyArchiveRecords = new ArrayList<>();
  /**
   * Read by getType: true gives COPY and false gives LINK, so by default the import links.
   */
  private boolean copyIntoWorkspace;
  /**
   * When false, validateIvyArchives skips the warning for project versions below 120000.
   */
  private boolean validateProjectVersion = true;
  
  public IvyArchiveImportProcessor()
  {}
  
  public IvyArchiveImportProcessor(boolean validateProjectVersion)
  {
    this.validateProjectVersion = validateProjectVersion;
  }
  
  @Override
  public String getWizardPageTitle(String pageId)
  {
    return "Import ivy Archives (*.iar)";
  }
  
  @Override
  public String getWizardPageOkMessage(String pageId)
  {
    return "Please specify an input directory where the archives are located";
  }
  
  @Override
  public boolean wizardFinishInvoked()
  {
    // Runs the full validation again when Finish is pressed and allows finishing only while the
    // merged severity stays below 3; an exception is merged as a fatal status rather than
    // propagated.
    var wizardStatus = WizardStatus.createOkStatus();
    
    try
    {
      wizardStatus.merge(validate());
    }
    catch (Exception ex)
    {
      wizardStatus.merge(WizardStatus.createFatalStatus(ex));
    }
    
    return wizardStatus.isLowerThan(3);
  }

  @Override
  public boolean wizardCancelInvoked()
  {
    // Cancel is never vetoed.
    return true;
  }
  
  List<String> getIvyProjectNames()
  {
    // Names of every Ivy project the project manager currently returns, in its order.
    return IIvyProjectManager.instance().getIvyProjects().stream()
        .map(IIvyProject::getName)
        .collect(Collectors.toList());
  }

  /**
   * Sets the source directory to search for Ivy Archive files.
   * 
   * @param sourceDir
   * @param forceRefresh
   * @param monitor
   * @return validation status
   */
  public WizardStatus setSource(String sourceDir, boolean forceRefresh, IProgressMonitor monitor)
  {
    // Rescans only when forced or when the path differs from the last one (Objects.equals treats
    // two nulls as equal), and only if the new directory passes validateSourceDirectory; a bad
    // path leaves the old record list in place while the returned status reports the error.
    if (forceRefresh || !Objects.equals(selectedSourceDirectory, sourceDir))
    {
      selectedSourceDirectory = sourceDir;
      if (validateSourceDirectory().isLowerThan(3))
      {
        refreshIvyArchives(monitor);
      }
    }
    return validate();
  }
  
  /**
   * Validates the selected source directory to search for Ivy Archive files.
   * 
   * @return validation status
   */
  private WizardStatus validateSourceDirectory()
  {
    // isBlank rejects null, empty and whitespace-only input, so new File below never receives
    // null.
    if (StringUtils.isBlank(selectedSourceDirectory))
    {
      return WizardStatus.createErrorStatus("Please specify a source directory where *.iar files are located.");
    }
    if (!new File(selectedSourceDirectory).exists())
    {
      return WizardStatus.createErrorStatus("The specified source directory does not exists.");
    }
    return WizardStatus.createOkStatus();
  }

  /**
   * Gets the validation status of the overall import.
   * 
   * @return validation status
   * @throws ResourceDataModelException
   */
  private WizardStatus validateIvyArchives() throws ResourceDataModelException 
  {
    // Two passes: the first builds a fresh status for each record and merges it into the overall
    // result only for selected records, and the second compares every pair of selected records for
    // clashes.
    var wizardStatus = WizardStatus.createOkStatus();
    
    // Cleared by any non-fatal record whose project or library already exists, whether selected or
    // not.
    boolean ableToImport = true;
    
    for(var ivyArchive : ivyArchiveRecords)
    {
      WizardStatus status = WizardStatus.createOkStatus();
      
      // Records already at fatal status are skipped, so their status is kept rather than
      // overwritten with a fresh one.
      if (ivyArchive.getStatus().isFatal()) 
      {
        continue;
      }

      // The project is looked up by name in the Eclipse workspace root; exists() is true for
      // closed projects as well.
      if(ResourcesPlugin.getWorkspace().getRoot().getProject(ivyArchive.getProjectName()).exists())
      {
        ableToImport = false;
        status.merge(WizardStatus.createErrorStatus("Project " + ivyArchive.getProjectLabel() + " already exists in workspace"));
      }
      ILibraryConfigurationManager libMgr = ILibraryConfigurationManager.instance();
      // A non-null configuration for the same library id and version counts as a clash.
      if(libMgr.getLibraryConfiguration(ivyArchive.getLibraryId(), ivyArchive.getLibraryVersion()) != null)
      {
        ableToImport = false;
        status.merge(WizardStatus.createErrorStatus("Library " + ivyArchive.getLibraryId() + " ("+ivyArchive.getLibraryVersion()+") of project " + ivyArchive.getProjectLabel() + ") already exists in workspace"));
      }
      // Per its message, an archive below 120000 is unpacked after import, so this is raised only
      // as a warning.
      if (validateProjectVersion && ivyArchive.getProjectVersion() < 120000)
      {
        status.merge(WizardStatus.createWarningStatus("Project version is too old (it is " + ivyArchive.getProjectVersion() + " but it must be at least 120000).\nAfter the import the archive is unpacked."));
      }
      status.merge(validateDependentLibraries(ivyArchive));
      
      // Unselected records still get their status stored below, but only selected ones affect the
      // returned status.
      if (ivyArchive.isSelected()) 
      {
        wizardStatus.merge(status);
      }
      
      ivyArchive.setStatus(status);
    }
    
    if (!ableToImport)
    {
      wizardStatus.merge(WizardStatus.createInformationStatus("Some projects cannot be imported because they already exists in the workspace."));
    }
    
    for(var ivyArchive : ivyArchiveRecords)
    {
      if (!ivyArchive.isSelected())
      {
        continue;
      }
      // Each clashing pair is found twice, once from each side. For example, a.iar and b.iar both
      // holding project 'Demo' give one message naming b then a, and another naming a then b.
      for(var ivyArchive2 : ivyArchiveRecords)
      {
        if (!ivyArchive2.isSelected() || ivyArchive2.getArchiveFile().equals(ivyArchive.getArchiveFile()))
        {
          continue;
        }
        
        if (ivyArchive.getProjectName().equals(ivyArchive2.getProjectName()))
        {
          wizardStatus.merge(WizardStatus.createErrorStatus("Cannot import the project '"+ivyArchive2.getProjectName()
                  + "' twice from archive '" + ivyArchive2.getArchiveFile().getFileName().toString() 
                  + "' and '" + ivyArchive.getArchiveFile().getFileName().toString() + "'."));
        }
        // A clash needs both the same id and the same version; one id in two different versions
        // passes.
        if (ivyArchive.getLibraryId().equals(ivyArchive2.getLibraryId()) && ivyArchive.getLibraryVersion() == ivyArchive2.getLibraryVersion())
        {
          wizardStatus.merge(WizardStatus.createErrorStatus("Cannot import the library '"+ivyArchive2.getLibraryId() + "' version '"+ivyArchive2.getLibraryVersion()+ "'"
                  + " twice from archive '" + ivyArchive2.getArchiveFile().getFileName().toString() 
                  + "' and '" + ivyArchive.getArchiveFile().getFileName().toString() + "'."));
        }
      }      
    }    
    return wizardStatus;
  }

  private WizardStatus validateDependentLibraries(IvyArchiveRecord ivyArchive)
  {
    // A set, so a library reached through several requirements is counted once.
    var dependentLibraries = new HashSet<ILibrary>();
    IApplication app = DesignerIDEPlugin.getDesignerApplication();
    // Without a designer application there is nothing to resolve against, so the dependency check
    // is skipped.
    if (app == null)
    {
      return WizardStatus.createOkStatus(); // no developer project
    }
    for (var requiredLibrary : ivyArchive.getRequiredLibraries())
    {
      // Each requirement is resolved within its min/max version range. An unresolved one is
      // ignored, and a found one adds itself plus whatever getAllRequiredLibraries returns.
      ILibrary lib = app.findLibrary(requiredLibrary.getRequiredLibraryId().toRuntimeId(), 
              requiredLibrary.getMinVersion().toRuntimeVersion(), 
              requiredLibrary.getMaxVersion().toRuntimeVersion());
      if (lib != null)
      {
        dependentLibraries.add(lib);
        dependentLibraries.addAll(lib.getAllRequiredLibraries());
      } 
    }
    
    var dependentProjectNames = new HashSet<String>();
    for(var lib : dependentLibraries)
    {
      var dependentProject = IIvyProject.of(lib.project());
      // Only projects that are not immutable are reported.
      if (!dependentProject.isImmutable())// is not an archived project
      {
        dependentProjectNames.add(dependentProject.getName());
      }
    }
    if (!dependentProjectNames.isEmpty())
    {
      // Wording is singular or plural by count. For example, projects A and B give "Required
      // projects A, B of 'Label' are not ivy archives. This can lead to problems if the required
      // projects are modified.", with the names in set iteration order.
      var warning = new StringBuilder().append("Required project");
      if (dependentProjectNames.size() > 1)
      {
        warning.append("s");
      }
      warning.append(" ").append(StringUtils.join(dependentProjectNames, ", "))
              .append(" of '")
              .append(ivyArchive.getProjectLabel())
              .append('\'')
              .append(dependentProjectNames.size() > 1 ? " are not ivy archives." : "  is not an ivy archive.")
              .append(" This can lead to problems if the required project")
              .append(dependentProjectNames.size() > 1 ? "s are modified." : " is modified.");
      
      return WizardStatus.createWarningStatus(warning.toString());
    }
    return WizardStatus.createOkStatus();
  }
  
  /**
   * Gets the overall process status
   * 
   * @return process status
   * @see IRunnableWithProgress#run(IProgressMonitor)
   */
  public IStatus getStatus()
  {
    return status;
  }

  @Override
  public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
  {
    try
    {
      // Reset first so that a failure from an earlier run is not reported for this one.
      status = Status.OK_STATUS;

      // Only selected records are imported, in list order.
      var archives = getIvyArchiveFiles();
      
      var importer = createImporter(archives);
      // Any failure, including an InterruptedException on cancel, is caught below and kept in
      // status, so callers must check getStatus after run returns.
      importer.run(monitor);
    }
    catch(Exception ex)
    {
      status = EclipseUtil.createErrorStatus(ex);
    }
  }
  
  /**
   * Subclasses can override this to supply the importer that run uses.
   */
  protected IvyArchiveImporter createImporter(List<Path> archives)
  {
    return new IvyArchiveImporter(archives, getType());
  }

  private IIvyProjectImporter.ImportType getType()
  {
    return copyIntoWorkspace ? IIvyProjectImporter.ImportType.COPY : IIvyProjectImporter.ImportType.LINK;
  }

  private List<Path> getIvyArchiveFiles()
  {
    return Arrays.stream(getIvyArchives())
            .filter(IvyArchiveRecord::isSelected)
            .map(a -> a.getArchiveFile())
            .collect(Collectors.toList());
  }

  /**
   * Gets the list of found ivy archives.
   * 
   * @return array of ivy archive records
   */
  public IvyArchiveRecord[] getIvyArchives()
  {
    // A new array on each call, so changing the array does not change the record list, although
    // the record objects are shared.
    return ivyArchiveRecords.toArray(new IvyArchiveRecord[ivyArchiveRecords.size()]);
  }
  
  /**
   * Refreshes the list of ivy archives by searching in the selected source directory 
   * 
   * @param monitor
   */
  public void refreshIvyArchives(IProgressMonitor monitor)
  {
    // Progress is split 60/30/10 between scanning, adding or updating records, and dropping
    // records whose files are gone; scanning must come first because both later steps work from
    // its result.
    monitor = MonitorUtil.begin(monitor, "Refreshing Ivy Archive List", 100);
    try
    {
      var archiveFiles = new ArrayList<Path>();
      // Path.of throws on null, so selectedSourceDirectory must be set first; setSource calls this
      // only after the path validates.
      searchArchiveFiles(archiveFiles, Path.of(selectedSourceDirectory), MonitorUtil.newQuietSub(monitor, 60));

      addOrUpdateArchives(archiveFiles, MonitorUtil.newSub(monitor, 30));
      deleteArchives(archiveFiles, MonitorUtil.newSub(monitor, 10));
    }
    finally
    {
      MonitorUtil.ensureDone(monitor);
    }
  }
  
  private void deleteArchives(List<Path> archiveFiles, IProgressMonitor monitor)
  {
    // One tick for each record that existed before this step.
    monitor = MonitorUtil.begin(monitor, "Updating archive list", ivyArchiveRecords.size());
    
    // delete old archives
    List<IvyArchiveRecord> deleteIvyArchives = new ArrayList<>();
    try
    {
      // Records are matched by path equality against the scan. Those without a match are collected
      // and removed after the loop, because removing inside the for-each would throw
      // ConcurrentModificationException.
      for(var ivyArchive : ivyArchiveRecords)
      {
        boolean exists = false;
        for (var file : archiveFiles)
        {
          MonitorUtil.checkCanceled(monitor);
          if(ivyArchive.getArchiveFile().equals(file))
          {
            exists = true;
            break;
          }
        }
        if(!exists)
        {
          deleteIvyArchives.add(ivyArchive);
        }
        monitor.worked(1);
      }
      ivyArchiveRecords.removeAll(deleteIvyArchives);
    }
    finally
    {
      MonitorUtil.ensureDone(monitor);
    }
  }

  private void addOrUpdateArchives(List<Path> archiveFiles, IProgressMonitor monitor)
  {
    // Two ticks per file: one for the lookup and one for update().
    monitor = MonitorUtil.begin(monitor, "Updating archive list", archiveFiles.size()*2);
    try
    {
      for (Path file : archiveFiles)
      {
        MonitorUtil.checkCanceled(monitor);
        // A path already in the list keeps its record object, which update() then refreshes.
        var ivyArchive = findIvyArchiveRecord(file, MonitorUtil.newSub(monitor, 1));
        
        // create new archive record
        if(ivyArchive == null)
        {
          // New records are appended, so the list keeps first-seen order.
          ivyArchive = new IvyArchiveRecord(file);
          ivyArchiveRecords.add(ivyArchive);
        }
        ivyArchive.update(MonitorUtil.newSub(monitor, 1));
      }
    }
    finally
    {
      MonitorUtil.ensureDone(monitor);
    }
  }

  // check if ivy archive already exists
  private IvyArchiveRecord findIvyArchiveRecord(Path file, IProgressMonitor monitor)
  {
    // Returns the first record whose path equals file, or null; ensureDone in finally completes
    // the sub-monitor on both exits.
    monitor = MonitorUtil.begin(monitor, "Find existing Ivy Archive", ivyArchiveRecords.size());
    try
    {
      for (var ivyArchive : ivyArchiveRecords)
      {
        MonitorUtil.checkCanceled(monitor);
        if(ivyArchive.getArchiveFile().equals(file))
        {
          return ivyArchive;
        }
        monitor.worked(1);
      }
    }
    finally
    {
      MonitorUtil.ensureDone(monitor);
    }
    return null;
  }

  private void searchArchiveFiles(List<Path> archiveFiles, Path directory, IProgressMonitor monitor)
  {
    // Files.walk visits the whole tree recursively, including the start path itself, and must be
    // closed, hence the try-with-resources.
    try (Stream<Path> walker = Files.walk(directory))
    {
      // For example, /in/a.iar and /in/sub/b.iar are kept and /in/c.zip is dropped.
      List<Path> children = walker.filter(p -> StringUtils.equals("iar", PathUtils.toExtension(p)))
              .collect(Collectors.toList());
      // With no matches, this returns without beginning the monitor.
      if (children.isEmpty())
      {
        return;
      }

      monitor = MonitorUtil.begin(monitor, "Search *.iar files in " + directory.toAbsolutePath(), children.size());
      try
      {
        for (var child : children)
        {
          MonitorUtil.checkCanceled(monitor);

          // A directory whose name ends in .iar is not added itself. Its .iar entries are already
          // part of this walk.
          if (!Files.isDirectory(child))
          {
            archiveFiles.add(child);
          }
          monitor.worked(1);
        }
      }
      finally
      {
        MonitorUtil.ensureDone(monitor);
      }
    }
    catch (IOException ex)
    {
      // An unreadable tree surfaces as an unchecked exception that neither refreshIvyArchives nor
      // setSource catches.
      throw new RuntimeException(ex);
    }
  }

  /**
   * Sets if project is selected for import
   * 
   * @param ivyArchive
   * @param selected
   * @return validation status
   */
  public WizardStatus setSelected(IvyArchiveRecord ivyArchive, boolean selected)
  {
    // Records at severity 3 or higher cannot be selected or deselected; their own status is
    // returned and overall validation is not rerun.
    if(ivyArchive.getStatus().isAtLeast(3))
    {
      return ivyArchive.getStatus();
    }
    ivyArchive.setSelected(selected);
    return validate();
  }

  /**
   * Sets whether ivy archives will be copied into workspace
   *
   * @param copyIntoWorkspace
   * @return validation status
   */
  public WizardStatus setCopyIntoWorkspace(boolean copyIntoWorkspace)
  {
    // Only the flag changes here; run reads it through getType when it creates the importer.
    this.copyIntoWorkspace = copyIntoWorkspace;
    return validate();
  }

  /**
   * Validates the complete process.
   * 
   * @return validation status
   */
  private WizardStatus validate()
  {
    // The three checks are merged in order. An exception from any of them, such as the
    // ResourceDataModelException that validateIvyArchives declares, becomes a fatal status merged
    // with what was already collected, and the checks after it are skipped.
    var wizardStatus = WizardStatus.createOkStatus();
    try
    {
      wizardStatus.merge(validateSourceDirectory());
      wizardStatus.merge(validateIvyArchives());
      wizardStatus.merge(validateCopyIntoWorkspace());
    }
    catch (Exception ex)
    {
      wizardStatus.merge(WizardStatus.createFatalStatus(ex));
    }
    
    return wizardStatus;
  }

  /**
   * Checks if Ivy archive is already in workspace and will be overwritten.
   * 
   * @return validation status
   */
  private WizardStatus validateCopyIntoWorkspace()
  {
    WizardStatus wizardStatus = WizardStatus.createOkStatus();
    
    if (copyIntoWorkspace)
    {
      // Stops at the first selected archive whose file name already exists in the workspace root,
      // so at most one file is named in the warning.
      for (var archive : getIvyArchives())
      {
        Path workspaceFile = getWorkspaceFile(archive.getArchiveFile());
        if (archive.isSelected() && Files.exists(workspaceFile))
        {
          return WizardStatus.createWarningStatus("Overwriting existing workspace file: " + archive.getArchiveFile().getFileName().toString());
        }
      }
    }

    return wizardStatus;
  }

  public Path getWorkspaceFile(Path archiveFile)
  {
    // Only the file name is kept. For example, /downloads/x/demo.iar maps to <workspace
    // root>/demo.iar, so same-named archives from different subdirectories map to one target.
    return new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), archiveFile.getFileName().toString()).toPath();
  }

  /**
   * Gets the last used source path for ivy archive search
   * @return the selectedSourceDirectory
   */
  public String getSource()
  {
    // Null until setSource is first called.
    return selectedSourceDirectory;
  }
  
}
