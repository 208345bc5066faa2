/*
 * Registers under the JDT builder id and creates one JavaBuilder per request for the given
 * project. The builder's source version comes from the project's JDT compiler source preference
 * when that preference is set.
 */
package ch.veltavan.ivy.java.internal;

import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.builder.IIvyBuilder;
import ch.veltavan.ivy.builder.IIvyBuilderProvider;
import ch.veltavan.ivy.java.IJavaConfiguration;

import org.eclipse.core.resources.IProject;

/**
 * Provides a {@link IIvyBuilder} to build Java-sources and Java-resources
 */
public class JavaBuilderProvider implements IIvyBuilderProvider
{
  @Override
  public String getId()
  {
    return "org.eclipse.jdt.core.javabuilder";
  }

  @Override
  public IIvyBuilder getIvyBuilder(IProject project)
  {
    var javaBuilder = new JavaBuilder(IJavaConfiguration.of(project));
    String javaVersion = readJdtSourceVersion(project);
    if (javaVersion != null)
    {
      javaBuilder.setSourceVersion(javaVersion);
    }
    return javaBuilder;
  }

  private static String readJdtSourceVersion(IProject project)
  {
    var appConfManager = IApplicationConfigurationManager.instance();
    var projectContext = appConfManager.getResourcePersistencyService().getProjectPreferenceScopeContext(project);
    var jdtPreferences = projectContext.getNode("org.eclipse.jdt.core");
    // A null default leaves the builder at its own default version of "21" when the project sets
    // no source level.
    return jdtPreferences.get("org.eclipse.jdt.core.compiler.source", null);
  }

}
