/*
 * Turns a project into a Maven project and reports leftovers that need manual work.
 * doConvertProject returns early when the Maven nature is already present. Otherwise it runs the
 * m2e enable-nature action on the project, then looks for plain library entries in the raw
 * classpath and for the dependency plugin in pom.xml, logging an error for each finding. Finally
 * it deletes the classes folder. The two checks only log and change nothing.
 */
package ch.veltavan.ivy.designer.project.internal.convert.tasks.v93;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.designer.project.restricted.convert.AbstractIvyProjectConverterTask;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverter;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverterLog;
import ch.veltavan.ivy.project.m2e.MavenNature;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.internal.resources.ResourceException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.m2e.core.ui.internal.actions.EnableNatureAction;

public class ToMavenNatureConverter extends AbstractIvyProjectConverterTask
{
  public ToMavenNatureConverter()
  {
    super("Converts project to a Maven project", false);
  }

  @Override
  protected void doConvertProject(IIvyProjectConverterLog log, IProgressMonitor monitor, IIvyProjectConverter converter) throws Exception
  {
    String msg = "Enable Maven nature in project";
    monitor = MonitorUtil.begin(monitor, msg, 1);
    try
    {
      log.task(msg);

      var project = converter.getProject().getProject();
      // This early return also skips the classpath and pom checks and the deletion of classes.
      if (MavenNature.isPresent(project))
      {
        log.message("Project has already Maven nature. Nothing to enable.");
        return;
      }

      var action = new EnableNatureAction();
      // The action works on its current selection, so the project must be selected before run is
      // called.
      action.selectionChanged(null, new StructuredSelection(project));
      action.run(null);
      log.message("Changed file .project. Added maven2Nature and maven2Builder.");
      log.message("Changed file .classpath. Added Maven classpath.");

      // The classpath is read after the action ran, so these entries include what the action
      // changed.
      var cpEntries = JavaCore.create(project).getRawClasspath();
      checkForLibsInClasspath(log, cpEntries);
      checkForDependencyPlugin(log, project.getFile("pom.xml"));

      clearClasses(project.getFolder("classes"), log);
    }
    finally
    {
      monitor.done();
    }
  }

  private static void checkForLibsInClasspath(IIvyProjectConverterLog log, IClasspathEntry[] cpEntries)
  {
    List<IClasspathEntry> jars = getNonIvyLibs(cpEntries);
    if (!jars.isEmpty())
    {
      var builder = new StringBuilder(512);
      builder.append("There are library entries in your .classpath file.\n")
              .append("  Please remove and replace them with Maven dependencies.\n")
              .append("  See details in https://docs.example/migration/migration-notes-92.html#maven-dependencies-automatically-packed-into-ivy-archives\n")
              .append("  Please remove the following library entries:\n")
              .append(jars.stream().map(jar -> "      " + jar.getPath().toString()).collect(Collectors.joining("\n")))
              .append("\n");

      log.error(builder.toString());
    }
  }

  /**
   * Keeps library entries that lie outside lib_ws/client and lib/generated/rest. The first path
   * segment is dropped before the comparison. For example, /p/lib_ws/client/a.jar becomes
   * lib_ws/client/a.jar and is excluded, while /p/lib/x.jar is kept.
   */
  static List<IClasspathEntry> getNonIvyLibs(IClasspathEntry[] cpEntries)
  {
    var jars = Arrays.stream(cpEntries)
            .filter(cp -> cp.getEntryKind() == IClasspathEntry.CPE_LIBRARY)
            .filter(cp -> !cp.getPath().removeFirstSegments(1).toString().startsWith("lib_ws/client"))
            .filter(cp -> !cp.getPath().removeFirstSegments(1).toString().startsWith("lib/generated/rest"))
            .collect(Collectors.toList());
    return jars;
  }

  static void checkForDependencyPlugin(IIvyProjectConverterLog log, IFile pomFile) throws CoreException
  {
    // A project without pom.xml is not checked.
    if (!pomFile.exists())
    {
      return;
    }

    try (var is = pomFile.getContents())
    {
      // This is a plain substring test, so the plugin name anywhere in the file triggers the
      // error, even inside an XML comment.
      String content = IOUtils.toString(is, pomFile.getCharset());
      if (content.contains("maven-dependency-plugin"))
      {
        var builder = new StringBuilder(512);
        builder.append("Project deployment file pom.xml contains the Maven dependency plugin.\n")
                .append("  Please convert to Maven dependencies.\n")
                .append("  See details in https://docs.example/migration/migration-notes-92.html#maven-dependencies-automatically-packed-into-ivy-archives\n");
        log.error(builder.toString());
      }
    }
    catch (IOException exc)
    {
      // The IOException is rethrown as a ResourceException, which is a CoreException, so callers
      // see only the declared exception type.
      throw new ResourceException(271, pomFile.getLocation(), "Failed to read pom.xml", exc);
    }
  }

  private static void clearClasses(IFolder classes, IIvyProjectConverterLog log)
  {
    if (!classes.exists())
    {
      return;
    }

    try
    {
      // A failed deletion is logged as an error rather than thrown, so the conversion still
      // completes.
      classes.delete(true, new NullProgressMonitor());
    }
    catch (CoreException ex)
    {
      log.error("Failed to delete legacy compile output directory " + classes, ex);
    }
  }
}
