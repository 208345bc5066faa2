/*
 * Project builder that generates Java sources from web service process files and keeps a persisted
 * map from each process file path to its generated source path, so that stale sources can be
 * deleted later. build picks a full walk using the build visitor, or a delta walk using the delta
 * visitor, which also yields removals. A missing delta or a newly added output folder forces the
 * full walk. The map is loaded in startupOnInitialize and written after every build pass. clean
 * discards the map together with the markers and the output folder contents. Parse failures become
 * error markers on the process file.
 */
package ch.veltavan.ivy.designer.process.webservice.builder;

import ch.veltavan.anything.Anything;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.project.BuilderValidator;
import ch.veltavan.ivy.ProjectDir;
import ch.veltavan.ivy.builder.Builder;
import ch.veltavan.ivy.designer.process.ui.DesignerProcessUIPlugin;
import ch.veltavan.ivy.persistence.eclipse.EclipseFileSystemMapper;
import ch.veltavan.ivy.persistence.filesystem.ProjectMapper;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.webservice.process.restricted.WebServiceProcessSourceGenerator;
import ch.veltavan.log.Logger;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.Resource;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

@SuppressWarnings({ "restriction", "rawtypes" })
public class IvyWebServiceProcessClassBuilder extends IncrementalProjectBuilder
{

  // Marker type shared by parse errors and by the builder order check. clean deletes every marker
  // of this type in the project.
  public static final String PROBLEM_MARKER_ID = "ch.veltavan.ivy.designer.process.ui.webserviceprocessproblemmarker";
  private static final Logger LOGGER = Logger.getPackageLogger(IvyWebServiceProcessClassBuilder.class);
  // Set in startupOnInitialize and null before that call.
  private IFolder outputFolder;
  private final IProcessManager processManager = DiCore.getGlobalInjector().getInstance(IProcessManager.class);
  // Keys are workspace full paths of process files, and values are path strings of the generated
  // sources. The map lives across builds and is mirrored in wsProcessSourceMapFile.
  private Anything wsProcessSourceMap = new Anything();
  // A per-project file in the plugin state location, so the map survives restarts.
  private File wsProcessSourceMapFile;

  @Override
  @SuppressWarnings({"unchecked"})
  protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException
  {
    IProject project = getProject();
    // Checked on every build: this builder must run before the Java builder, so that the Java
    // builder sees the generated sources.
    validateBuilderOrder(project);
    Date start = new Date();
    String kindOfBuild = "";
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    if (kind == FULL_BUILD)
    {
      fullBuild(monitor);
      kindOfBuild = "full";
    }
    else
    {
      // Eclipse gives no delta when there is no recorded state to compare against. Both that case
      // and an added output folder lead to a full build instead of a delta walk.
      IResourceDelta delta = getDelta(project);
      if ((delta == null) || wasOutputFolderAdded(delta))
      {
        fullBuild(monitor);
        kindOfBuild = "full";
      }
      else
      {
        incrementalBuild(delta, monitor);
        kindOfBuild = "incremental";
      }
    }
    Date end = new Date();
    long millis = end.getTime() - start.getTime();
    LOGGER.info(kindOfBuild + " build lasted " + millis + " millis for project " + project.getName());
    // Returning null asks Eclipse for no deltas of other projects on the next build.
    return null;
  }

  private static void validateBuilderOrder(IProject project) throws CoreException
  {
    new BuilderValidator(project, PROBLEM_MARKER_ID)
            .builderIsBeforeBuilder(Builder.WebserviceProcess.getId(), Builder.Java.getId())
            .validate();
  }

  private boolean wasOutputFolderAdded(IResourceDelta delta) throws CoreException
  {
    CheckOutputFolderAddedVisitor visitor = new CheckOutputFolderAddedVisitor(outputFolder);
    delta.accept(visitor);
    return visitor.wasOutputFolderAdded();
  }

  @Override
  protected void startupOnInitialize()
  {
    super.startupOnInitialize();
    outputFolder = getProject().getFolder("src_wsproc");
    wsProcessSourceMapFile = new File(DesignerProcessUIPlugin.getDefault().getStateLocation().toOSString(),
            "ProcessToWebServiceMap_" + getProject().getName() + ".anything");
    // Loaded here so the map is ready before the first build. A missing or unreadable file is
    // replaced by a map rebuilt from the project's process models.
    loadWsProcessSourceMap();
  }

  private void fullBuild(IProgressMonitor monitor) throws CoreException
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    IvyWebServiceProcessBuildVisitor visitor = new IvyWebServiceProcessBuildVisitor();
    getProject().accept(visitor);
    List<IResource> resourcesToBuild = visitor.getResourcesToBuild();
    // One unit of work per process to build.
    monitor.beginTask("Full build ivy web service process classes", resourcesToBuild.size());
    try
    {
      for (IResource resource : resourcesToBuild)
      {
        build(resource, MonitorUtil.newSub(monitor, 1));
        // Cancelling stops after the current resource. The finally block still saves the map, so
        // the entries recorded so far persist.
        if (monitor.isCanceled())
        {
          break;
        }
      }
    }
    finally
    {
      monitor.done();
      saveWsProcessSourceMap();
    }
  }

  private void incrementalBuild(IResourceDelta delta, IProgressMonitor monitor) throws CoreException
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    IvyWebServiceProcessDeltaVisitor visitor = new IvyWebServiceProcessDeltaVisitor();
    delta.accept(visitor);
    List<IResource> resourcesToBuild = visitor.getResourcesToBuild();
    List<IResource> resourcesToRemove = visitor.getResourcesToRemove();
    // Each resource gets 100 units for its sub-monitor. For example, two builds and one removal
    // give 300. All builds run before any removals.
    monitor.beginTask("Incremental build ivy web service processes",
            (resourcesToBuild.size() + resourcesToRemove.size()) * 100);
    try
    {
      for (IResource resource : resourcesToBuild)
      {
        LOGGER.debug("build resource " + resource.getFullPath());
        build(resource, MonitorUtil.newSub(monitor, 100));
        if (monitor.isCanceled())
        {
          return;
        }
      }
      for (IResource resource : resourcesToRemove)
      {
        LOGGER.debug("remove resource " + resource.getFullPath());
        // The lookup uses the mapped resource's path string, which has to equal the workspace full
        // path stored as the key in addWebServiceSourceToMap.
        remove(EclipseFileSystemMapper.toResource(resource));
        if (monitor.isCanceled())
        {
          return;
        }
      }
    }
    finally
    {
      monitor.done();
      saveWsProcessSourceMap();
    }
  }

  private void removeMarkers(IProgressMonitor monitor) throws CoreException
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    try
    {
      // Starting at the project with DEPTH_INFINITE, so every marker of this type in the project
      // is found.
      IMarker[] markers = getProject().findMarkers(PROBLEM_MARKER_ID, true, IResource.DEPTH_INFINITE);
      monitor.beginTask("Clean markers", markers.length);
      for (IMarker marker : markers)
      {
        marker.delete();
        monitor.worked(1);
      }
    }
    finally
    {
      monitor.done();
    }
  }

  @Override
  protected void clean(IProgressMonitor monitor) throws CoreException
  {
    Date start = new Date();
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    // The 1000 units are split evenly between marker removal and deleting the output folder
    // contents.
    monitor.beginTask("Clean ivy web service process classes", 1000);
    try
    {
      removeMarkers(MonitorUtil.newSub(monitor, 500));
      deleteDerivedResource(MonitorUtil.newSub(monitor, 500));
      // The map and its file are dropped. A later startupOnInitialize then finds no file and
      // rebuilds the map from the models.
      clearWebServiceSourceMap();
    }
    finally
    {
      monitor.done();
    }
    Date end = new Date();
    long millis = end.getTime() - start.getTime();
    LOGGER.info("clean lasted " + millis + " millis for project " + getProject().getName());
  }

  private void deleteDerivedResource(IProgressMonitor monitor) throws CoreException
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    try
    {
      // outputFolder is null before initialization, and a folder that does not exist has nothing
      // to delete. Only the folder's members are deleted, and the folder itself stays.
      if ((outputFolder != null) && outputFolder.exists())
      {
        IResource[] members = outputFolder.members();
        monitor.beginTask("Delete sources", members.length);
        for (IResource member : members)
        {
          member.delete(true, MonitorUtil.newSub(monitor, 1));
          if (monitor.isCanceled())
          {
            return;
          }
        }
      }
    }
    finally
    {
      monitor.done();
    }
  }

  @SuppressWarnings("restriction")
  private void build(IResource resource, IProgressMonitor monitor) throws CoreException
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    monitor.beginTask("Build web service process class " + resource.getName(), 4);

    try
    {
      // Old markers on this process file are cleared first, so a parse error disappears once the
      // file parses again.
      IMarker[] markers = resource.findMarkers(PROBLEM_MARKER_ID, true, IResource.DEPTH_ONE);
      for (IMarker marker : markers)
      {
        marker.delete();
      }
      monitor.worked(1);
      // A parse failure throws ResourceDataModelException, which the catch below turns into an
      // error marker on the file.
      IProcess webServiceProcess = processManager.getDataModelFor(resource);
      // A hand-written source for the process stops generation entirely. The map is then left as
      // it is and no old source is deleted.
      if (WebServiceProcessSourceGenerator.findManualCreatedJavaSourceCodeFor(webServiceProcess).exists())
      {
        return;
      }
      // The old source is read from the map before the entry is overwritten further down, so a
      // change of the generated location can be detected.
      FileResource oldSourceFile = getWebServiceSourceFile(EclipseFileSystemMapper.toResource(resource));
      FileResource newSourceFile = WebServiceProcessSourceGenerator
              .findWebServiceJavaSourceCodeFor(webServiceProcess);
      // Only a process file newer than its generated source is regenerated. The generator writes
      // past the workspace, so the folder is refreshed for the Java builder to see the source.
      if (isNewerThan(resource, newSourceFile))
      {
        WebServiceProcessSourceGenerator.createWebServiceSourceCodeFor(webServiceProcess);
        getProject().getFolder(ProjectDir.TARGET_GENERATED_SOURCES_IVY_WSPROCESS).refreshLocal(IResource.DEPTH_INFINITE, null);
        // Asks Eclipse to run the build again after this pass, since new sources were written.
        needRebuild();
      }
      // The entry is recorded even when nothing was regenerated, so the map tracks the current
      // source location.
      addWebServiceSourceToMap(resource, newSourceFile);
      // The map pointed to a different, still existing file, which is now stale and is deleted.
      if (oldSourceFile != null && !oldSourceFile.equals(newSourceFile))
      {
        deleteSourceFile(oldSourceFile);
      }
    }
    catch (ResourceDataModelException ex)
    {
      // The marker goes on the process file itself. The exception text is appended when one is
      // available.
      IMarker mark = resource.createMarker(PROBLEM_MARKER_ID);
      mark.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
      String message = "Cannot parse web service process file";
      if (ex.getLocalizedMessage() != null)
      {
        message += ": " + ex.getLocalizedMessage();
      }
      mark.setAttribute(IMarker.MESSAGE, message);
    }
    finally
    {
      monitor.done();
    }
  }


  private void remove(Resource resource)
  {
    // getWebServiceSourceFile returns null when there is no entry or the file no longer exists,
    // and deleteSourceFile then does nothing.
    FileResource sourceFile = getWebServiceSourceFile(resource);
    deleteSourceFile(sourceFile);
  }

  private void deleteSourceFile(FileResource sourceFile)
  {
    try
    {
      if (sourceFile != null && sourceFile.exists())
      {
        sourceFile.delete();
      }
    }
    catch (Exception ex)
    {
      // Failures are logged and not rethrown, so one failed delete does not abort the surrounding
      // build loop.
      LOGGER.error("Error while deleting web service source file for process ''{0}''",
              ex, sourceFile);
    }
  }

  private void loadWsProcessSourceMap()
  {
    // A missing file and a read error both fall back to rebuilding the map from the models.
    if (wsProcessSourceMapFile.exists())
    {
      try
      {
        wsProcessSourceMap = Anything.read(wsProcessSourceMapFile);
      }
      catch (IOException ex)
      {
        rebuildWebServiceSourceMap();
      }
    }
    else
    {
      rebuildWebServiceSourceMap();
    }
  }

  private void saveWsProcessSourceMap()
  {
    try
    {
      wsProcessSourceMap.write(wsProcessSourceMapFile);
    }
    catch (IOException ex)
    {
      // A write failure only logs a warning; the in-memory map is still used for the rest of the
      // session.
      LOGGER.warn("Could not write file containing list of created web service source files. "
              + "This may lead to obsolete web service source files, use the clean command to delete these manually.",
              ex);
    }
  }

  private void addWebServiceSourceToMap(IResource wsProcessModFile, FileResource javaSourceFile)
  {
    wsProcessSourceMap.put(
            wsProcessModFile.getFullPath().toString(),
            javaSourceFile.path().toString());
  }

  private FileResource getWebServiceSourceFile(Resource wsProcessModFile)
  {
    // A process with no entry gives null here.
    String path = wsProcessSourceMap.get(wsProcessModFile.path().toString())
            .asString(null);
    if (path == null)
    {
      return null;
    }
    // The stored path is resolved against the project's file-system root. An entry whose file is
    // gone is treated like no entry.
    FileResource file = ProjectMapper.from(getProject())
            .fs()
            .root()
            .file(path);
    if (file.exists())
    {
      return file;
    }
    return null;
  }

  private void clearWebServiceSourceMap()
  {
    wsProcessSourceMap = new Anything();
    wsProcessSourceMapFile.delete();
  }

  private void rebuildWebServiceSourceMap()
  {
    // The map starts empty, so a failed rebuild leaves an empty map rather than stale entries.
    // Only the current project's models are scanned, and each WEB_SERVICE process with a known
    // source path is recorded before the map is saved.
    wsProcessSourceMap = new Anything();
    try
    {
      for (IProcess process : IProjectProcessManager
              .of(ProjectMapper.from(getProject()))
              .getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT)
              .getModels())
      {
        if (process.getModel().getKind() == ProcessKind.WEB_SERVICE)
        {
          FileResource wsSourceFile = WebServiceProcessSourceGenerator.findWebServiceJavaSourceCodeFor(process);
          if (wsSourceFile != null)
          {
            addWebServiceSourceToMap(process.getResource(), wsSourceFile);
          }
        }
      }
      saveWsProcessSourceMap();
    }
    catch (ResourceDataModelException ex)
    {
      LOGGER.warn("Rebuilding the map of web service processes and their source files failed! "
              + "Use the clean command to remove obsolete source files manually.",
              ex);
    }
  }

  // Rules: both null gives false, no resource gives true, and no source gives false. A source
  // that does not exist yet or has no timestamp counts as outdated. Otherwise the comparison is
  // strict: a process at 1000 ms against a source at 900 ms gives true, and equal times give false.
  private static boolean isNewerThan(IResource resource, FileResource sourceFile)
  {
    if (resource == null && sourceFile == null)
    {
      return false;
    }
    if (resource == null)
    {
      return true;
    }
    else if (sourceFile == null)
    {
      return false;
    }
    if (!sourceFile.exists() || sourceFile.lastModifiedTime() == null)
    {
      return true;
    }
    // Both sides are epoch milliseconds: the resource's local time stamp and the source file's
    // modification instant.
    if (resource.getLocalTimeStamp() > sourceFile.lastModifiedTime().toEpochMilli())
    {
      return true;
    }
    return false;
  }

}
