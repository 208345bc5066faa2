/*
 * Runs the project's builders in the order that its Java configuration gives. getIvyBuilders
 * resolves builder identifiers to builder instances through the project manager from the global
 * injector. Both build methods pass the source folders and the shared jdtArgs to each JavaBuilder.
 * buildAll cleans and then builds every resolved builder, while buildJavaSourceDir only builds the
 * JavaBuilder instances and does not clean.
 */
package ch.veltavan.ivy.project.build;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.builder.IIvyBuilder;
import ch.veltavan.ivy.java.IJavaConfigurationManager;
import ch.veltavan.ivy.java.JdtCompiler;
import ch.veltavan.ivy.java.internal.JavaBuilder;
import ch.veltavan.ivy.java.restricted.LegacyAwareBuilderOrder;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.log.Logger;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.NullProgressMonitor;

public class ProjectBuilder
{
  private static final Logger LOGGER = Logger.getClassLogger(ProjectBuilder.class);
  private final IIvyProject project;
  /**
   * Public and mutable, so callers can set compiler arguments after construction; this same object
   * is handed to each JavaBuilder on every build call.
   */
  public final JdtCompiler.JdtCompilerArguments.Builder jdtArgs;

  public ProjectBuilder(IIvyProject deployedProject)
  {
    this.project = deployedProject;
    jdtArgs = JdtCompiler.JdtCompilerArguments.create();
  }

  public void buildAll(List<IFolder> sourceDirs) throws Exception
  {
    var monitor = new NullProgressMonitor();
    var builders = getIvyBuilders(project);

    // An empty set only logs a warning; the loops below then do nothing and the method returns
    // normally.
    if (builders.isEmpty())
    {
      LOGGER.warn("The projects '" + project.getName() + "' contains no builders. Nothing to do!");
    }

    for (var builder : builders)
    {
      if (builder instanceof JavaBuilder javaBuilder)
      {
        javaBuilder.setSourceFolders(sourceDirs);
        javaBuilder.setJdtArgs(jdtArgs);
      }
    }

    // Each builder is cleaned and then built before the next one starts, following the order from
    // getIvyBuilders.
    for (var builder : builders)
    {
      builder.clean(monitor);
      builder.build(monitor);
    }
  }

  public void buildJavaSourceDir(IFolder sourceDir) throws Exception
  {
    var builders = getIvyBuilders(project);

    for (var builder : builders)
    {
      if (builder instanceof JavaBuilder javaBuilder)
      {
        javaBuilder.setSourceFolder(sourceDir);
        javaBuilder.setJdtArgs(jdtArgs);

        javaBuilder.build(new NullProgressMonitor());
      }
    }
  }

  private static Set<IIvyBuilder> getIvyBuilders(IIvyProject project) throws Exception
  {
    // LinkedHashSet keeps the order of builderIds, which becomes the build order, and drops an
    // instance that is already present.
    Set<IIvyBuilder> builders = new LinkedHashSet<>();

    var javaConfig = IJavaConfigurationManager.instance().getJavaConfiguration(project.getProcessModelVersion());
    var builderIds = LegacyAwareBuilderOrder.get(javaConfig, MavenProjectBuilder.LOGGER);
    for (var builderIdentifier : builderIds)
    {
      var projectManager = DiCore.getGlobalInjector().getInstance(IIvyProjectManager.class);
      var provider = projectManager.getIvyBuilderProvider(builderIdentifier);
      // Identifiers with no registered provider are skipped without any message.
      if (provider != null)
      {
        builders.add(provider.getIvyBuilder(project.getProject()));
      }
    }

    return builders;
  }
}
