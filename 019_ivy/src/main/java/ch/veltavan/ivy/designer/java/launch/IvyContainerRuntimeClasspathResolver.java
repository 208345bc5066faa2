package ch.veltavan.ivy.designer.java.launch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IRuntimeClasspathEntry;
import org.eclipse.jdt.launching.IRuntimeClasspathEntryResolver;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;

/**
 * Resolves the ivy classpath container into the runtime classpath of a launch. Entries of ivy
 * archive projects are taken from the jar cache ({@link IarLibResolver}); for a JUnit launch the
 * classpath is enriched with what a local test engine needs ({@link IvyRuntimeClasspathModifier}).
 */
public class IvyContainerRuntimeClasspathResolver implements IRuntimeClasspathEntryResolver
{
  private final IvyRuntimeClasspathModifier testModifier = new BpmExecClasspath();

  /**
   * Adds the entries that tests need to run against a local engine.
   */
  interface IvyRuntimeClasspathModifier
  {
    /**
     * @return the given entries of the container, changed and completed for a test launch
     */
    IClasspathEntry[] enrichForTest(IClasspathEntry[] entries);

    /**
     * @return further entries that a test launch of this project needs
     */
    IClasspathEntry[] enrichForTest(IJavaProject project);
  }

  @Override
  public IRuntimeClasspathEntry[] resolveRuntimeClasspathEntry(IRuntimeClasspathEntry entry,
          ILaunchConfiguration configuration) throws CoreException
  {
    IJavaProject project = entry.getJavaProject();
    if (project == null)
    {
      project = JavaRuntime.getJavaProject(configuration);
    }
    return resolve(entry, project, JunitLaunchConfigListener.isJunitLaunch(configuration));
  }

  @Override
  public IRuntimeClasspathEntry[] resolveRuntimeClasspathEntry(IRuntimeClasspathEntry entry, IJavaProject project)
          throws CoreException
  {
    return resolve(entry, project, false);
  }

  @Override
  public IVMInstall resolveVMInstall(IClasspathEntry entry) throws CoreException
  {
    // the container holds no JRE
    return null;
  }

  private IRuntimeClasspathEntry[] resolve(IRuntimeClasspathEntry entry, IJavaProject project, boolean test)
          throws CoreException
  {
    if (project == null)
    {
      return new IRuntimeClasspathEntry[0];
    }
    IClasspathContainer container = JavaCore.getClasspathContainer(entry.getPath(), project);
    if (container == null)
    {
      return new IRuntimeClasspathEntry[0];
    }
    IClasspathEntry[] entries = container.getClasspathEntries();
    if (test)
    {
      entries = testModifier.enrichForTest(entries);
      IClasspathEntry[] testEntries = testModifier.enrichForTest(project);
      entries = concat(entries, testEntries);
    }
    IarLibResolver iarResolver = new IarLibResolver(project);
    List<IRuntimeClasspathEntry> resolved = new ArrayList<>();
    for (IClasspathEntry cpEntry : entries)
    {
      for (IRuntimeClasspathEntry runtimeEntry : toRuntimeEntries(cpEntry, project))
      {
        runtimeEntry.setClasspathProperty(entry.getClasspathProperty());
        resolved.add(iarResolver.resolve(runtimeEntry));
      }
    }
    return resolved.toArray(IRuntimeClasspathEntry[]::new);
  }

  private static IClasspathEntry[] concat(IClasspathEntry[] entries, IClasspathEntry[] more)
  {
    IClasspathEntry[] all = Arrays.copyOf(entries, entries.length + more.length);
    System.arraycopy(more, 0, all, entries.length, more.length);
    return all;
  }

  /**
   * A library gives itself; a required project gives its output folders and libraries, as JDT
   * resolves them; a project that is not in the workspace gives nothing.
   */
  private static IRuntimeClasspathEntry[] toRuntimeEntries(IClasspathEntry cpEntry, IJavaProject project)
          throws CoreException
  {
    switch (cpEntry.getEntryKind())
    {
      case IClasspathEntry.CPE_LIBRARY:
        return new IRuntimeClasspathEntry[] {JavaRuntime.newArchiveRuntimeClasspathEntry(cpEntry.getPath(),
                cpEntry.getSourceAttachmentPath(), cpEntry.getSourceAttachmentRootPath(), cpEntry.getAccessRules(),
                cpEntry.getExtraAttributes(), cpEntry.isExported())};
      case IClasspathEntry.CPE_PROJECT:
        IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(cpEntry.getPath());
        if (!(resource instanceof IProject required) || !required.isOpen())
        {
          return new IRuntimeClasspathEntry[0];
        }
        IRuntimeClasspathEntry projectEntry = JavaRuntime.newProjectRuntimeClasspathEntry(JavaCore.create(required));
        return JavaRuntime.resolveRuntimeClasspathEntry(projectEntry, project);
      case IClasspathEntry.CPE_VARIABLE:
        IRuntimeClasspathEntry variableEntry = JavaRuntime.newVariableRuntimeClasspathEntry(cpEntry.getPath());
        return JavaRuntime.resolveRuntimeClasspathEntry(variableEntry, project);
      default:
        return new IRuntimeClasspathEntry[0];
    }
  }
}
