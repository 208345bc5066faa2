/*
 * Regenerates Java sources from data class files into the src_dataClasses folder as an incremental
 * project builder. Each build validates the builder order and skips the run while the output
 * folder is absent. It then walks either the whole project or the delta: the visitors collect
 * files, and each file is either regenerated or has its generated file and repository class
 * removed. Clean deletes this builder's problem markers and the output folder's contents.
 */
package ch.veltavan.ivy.designer.dataClasses.builder;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.project.BuilderValidator;
import ch.veltavan.ivy.builder.Builder;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.resource.DataClassFileExtensions;
import ch.veltavan.ivy.scripting.dataclass.restricted.codegen.DataClassSourceGenerator;
import ch.veltavan.log.Logger;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Generates java classes from ivy data classes
 */
public class IvyDataClassBuilder extends IncrementalProjectBuilder
{
  /**
   * The id of the problem marker for this builder.
   */
  public static final String PROBLEM_MARKER_ID = "ch.veltavan.ivy.designer.dataClasses.ui.ivyclassproblemmarker"; //$NON-NLS-1$
  private static final Logger LOGGER = Logger.getClassLogger(IvyDataClassBuilder.class);
  /**
   * Set in startupOnInitialize and read by build, clean and remove; it is null before that call.
   */
  private IFolder outputFolder;

  @Override
  protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException
  {
    IProject project = getProject();
    // Runs before the output folder check, so the order is validated even when nothing is
    // generated.
    validateBuilderOrder(project);

    Date start = new Date();
    String kindOfBuild = "";

    monitor = EclipseUtil.ensureProgressMonitor(monitor);

    // do not generate code while the output folder does not exist!
    if (!outputFolder.exists())
    {
      // Nothing is generated or refreshed; once the folder exists, a delta showing it added turns
      // the next build into a full one.
      return null;
    }

    if (kind == FULL_BUILD)
    {
      fullBuild(monitor);
      kindOfBuild = "full";
    }
    else
    {
      // Without a delta the changes since the last build are unknown, so every data class is
      // regenerated.
      IResourceDelta delta = getDelta(project);
      if (delta == null || wasOutputFolderAdded(delta))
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
    // The generator writes past the workspace: refreshed for the Java builder to see the sources.
    outputFolder.refreshLocal(IResource.DEPTH_INFINITE, null);

    Date end = new Date();
    long millis = end.getTime() - start.getTime();
    LOGGER.info(kindOfBuild + " build lasted " + millis + " millis for project " + project.getName());

    return null; // build does not use any built projects for references
  }

  /**
   * Configures a validator with this builder's marker id and the data class and Java builder ids,
   * then runs it.
   */
  private static void validateBuilderOrder(IProject project) throws CoreException
  {
    new BuilderValidator(project, PROBLEM_MARKER_ID)
            .builderIsBeforeBuilder(Builder.DataClass.getId(), Builder.Java.getId())
            .validate();
  }

  /**
   * Checks if the output folder was added as part of this delta: if yes the complete project needs to be built completely.
   */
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
    // Runs once before the first build or clean; getFolder returns a handle whether or not the
    // folder exists yet.
    outputFolder = getProject().getFolder("src_dataClasses");
  }

  private void fullBuild(IProgressMonitor monitor) throws CoreException
  {
    IvyDataClassBuildVisitor visitor = new IvyDataClassBuildVisitor();
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    getProject().accept(visitor);
    List<IResource> resourcesToBuild = visitor.getResourcesToBuild();
    // One unit per data class file, each handed to a build call as a one-unit sub-monitor; 5 files
    // give a 5-unit task.
    monitor.beginTask("Full build ivy data classes", resourcesToBuild.size());
    try
    {
      // Created per run and passed to every build call, which stores each project's data class
      // names the first time it meets that project.
      Map<IIvyProject, List<String>> projectDataClassesHolder = new HashMap<>();
      for (IResource resourceToBuild: resourcesToBuild)
      {
        build(resourceToBuild, MonitorUtil.newSub(monitor, 1), projectDataClassesHolder);
        if (monitor.isCanceled())
        {
          return; // discontinue a full build
        }
      }
    }
    finally
    {
      monitor.done();
    }
  }

  private void incrementalBuild(IResourceDelta delta, IProgressMonitor monitor)
          throws CoreException
  {
    IvyDataClassBuildDeltaVisitor visitor = new IvyDataClassBuildDeltaVisitor();
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    delta.accept(visitor);
    List<IResource> resourcesToBuild = visitor.getResourcesToBuild();
    List<IResource> resourcesToRemove = visitor.getResourcesToRemove();

    // Each resource is worth 100 units, so 3 changed files and 1 removed file give a 400-unit
    // task.
    monitor.beginTask("Incremental build ivy data classes", (resourcesToBuild.size() + resourcesToRemove.size()) * 100);
    try
    {
      Map<IIvyProject, List<String>> projectDataClassesHolder = new HashMap<>();
      for (IResource resourceToBuild: resourcesToBuild)
      {
        LOGGER.debug("build resource " + resourceToBuild.getFullPath());
        build(resourceToBuild, MonitorUtil.newSub(monitor, 100), projectDataClassesHolder);
        if (monitor.isCanceled())
        {
          return; // discontinue an incremental build
        }
      }
      // Removals run after all regenerations and are skipped entirely if the build is cancelled
      // during the first loop.
      for (IResource resourceToRemove: resourcesToRemove)
      {
        LOGGER.debug("remove resource " + resourceToRemove.getFullPath());
        remove(resourceToRemove, MonitorUtil.newSub(monitor, 100));
        if (monitor.isCanceled())
        {
          return; // discontinue an incremental build
        }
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
    monitor.beginTask("Remove ivy data class problem markers", 1000);
    try
    {
      removeMarkers(monitor);

      monitor.subTask("Cleaning ivy data class java classes");
      deleteDerivedResource(monitor);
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
    // A null folder means startupOnInitialize has not run; either way there is nothing generated
    // to delete.
    if ((outputFolder == null) || !outputFolder.exists())
    {
      return;
    }

    // Only the members are deleted, so the folder still exists afterwards and the next build does
    // not skip generation.
    IResource[] resources = outputFolder.members();
    for (IResource resource: resources)
    {
      resource.delete(true, MonitorUtil.newSub(monitor, 500));
      if (monitor.isCanceled())
      {
        return; // discontinue clean build
      }
    }
  }

  private void removeMarkers(IProgressMonitor monitor) throws CoreException
  {
    int lastProgress = 0;
    int markerCounter = 0;
    monitor = EclipseUtil.ensureProgressMonitor(monitor);

    IMarker[] markers = getProject().findMarkers(PROBLEM_MARKER_ID, true, IResource.DEPTH_INFINITE);
    for (IMarker marker: markers)
    {
      marker.delete();
      markerCounter++;
      // Progress is scaled to 500 units and only its increase is reported: 4 markers give 125,
      // 250, 375, 500; with 1000 markers it rises every second marker.
      int progress = (markerCounter * 500) / markers.length;
      if (progress != lastProgress)
      {
        monitor.worked(progress - lastProgress);
        lastProgress = progress;
      }
    }
  }

  /**
   * Regenerates one data class file through the project's data class manager and the source
   * generator. A ResourceDataModelException, including a missing ivy project, becomes an error
   * marker on the file; other CoreExceptions propagate and end the build.
   */
  private static void build(IResource resource, IProgressMonitor monitor, Map<IIvyProject, List<String>> projectDataClassesHolder)
          throws CoreException
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    monitor.beginTask("Build Ivy Data Class " + resource.getName(), 2);
    try
    {
      // Old markers go first, so a file that now parses keeps no stale error, and a failing file
      // shows only the new marker.
      IMarker[] markers = resource.findMarkers(PROBLEM_MARKER_ID, true, IResource.DEPTH_ONE);
      for (IMarker marker: markers)
      {
        marker.delete();
      }

      IIvyProject project = IvyProjectNavigationUtil.getIvyProject(resource);
      if (project == null)
      {
        throw new ResourceDataModelException("IvyProject not found for project " + resource.getProject().getName());
      }
      IDataClass dataClass = IProjectDataClassManager.of(project.project()).getDataClass(resource);
      // Fetched once per project per build run; later files of the same project reuse the stored
      // list.
      if (!projectDataClassesHolder.containsKey(project))
      {
        List<String> dataClasses = dataClass.getAllDataClassNames();
        projectDataClassesHolder.put(project, dataClasses);
      }

      DataClassSourceGenerator.of(dataClass).generate();
    }
    catch (ResourceDataModelException ex)
    {
      // An exception whose localized message is x yields the text Cannot parse ivyClass File: x;
      // with a null message only the fixed text remains.
      IMarker mark = resource.createMarker(PROBLEM_MARKER_ID);
      mark.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
      String message = "Cannot parse ivyClass File";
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

  /**
   * Undoes generation for a removed data class file: it drops the class from the script engine's
   * repository, deletes the generated Java file if present and prunes parent folders left empty.
   */
  private void remove(IResource resource, IProgressMonitor monitor)
          throws CoreException
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    monitor.beginTask("Remove Ivy Data Class " + resource.getName(), 100);
    try
    {
      IPath path = resource.getFullPath();
      // Drops the project and top-level folder segments: /proj/dataclasses/a/b/X with its data
      // class extension becomes a/b/X.java, resolved as /proj/src_dataClasses/a/b/X.java.
      path = path.removeFirstSegments(2);
      String pathString = DataClassFileExtensions.removeDataClassFileExtension(path.toString()) + ".java";
      IFile file = outputFolder.getFile(new Path(pathString));
      // The class name comes from the path alone, so this works even if the Java file is already
      // gone.
      removeIvyScriptClassFromRepository(file);
      if (file.exists())
      {
        file.delete(true, MonitorUtil.newSub(monitor, 10));
      }
      // remove empty parent folders
      IContainer folder = file.getParent();
      // Stops at three segments, so /proj/src_dataClasses (two segments) is never deleted;
      // /proj/src_dataClasses/a/b and then /proj/src_dataClasses/a go only while each is empty.
      while ((folder.getFullPath().segmentCount() >= 3) && folder.exists() && (folder.members().length == 0))
      {
        folder.delete(true, MonitorUtil.newSub(monitor, 1));
        folder = folder.getParent();
      }
    }
    finally
    {
      monitor.done();
    }
  }

  private static void removeIvyScriptClassFromRepository(IFile file)
  {
    IIvyProject ivyProject = IIvyProject.of(file.getProject());
    IProjectDataClassManager.of(ivyProject.project()).getIvyScriptEngine()
            .getClassRepository().removeIvyClassWithName(toClassName(file));
  }

  /**
   * The leading output folder segment is dropped and the remaining segments are joined with dots.
   * The java file extension is removed. For example, src_dataClasses/a/b/X.java becomes a.b.X.
   */
  private static String toClassName(IFile file)
  {
    boolean first = true;
    StringBuilder className = new StringBuilder(300);
    IPath path = file.getProjectRelativePath();
    // A file directly in the output folder, such as src_dataClasses/X.java, yields just X.
    path = path.removeFirstSegments(1).removeFileExtension();
    for (String segment : path.segments())
    {
      if (!first)
      {
        className.append('.');
      }
      first = false;
      className.append(segment);
    }

    return className.toString();
  }


}
