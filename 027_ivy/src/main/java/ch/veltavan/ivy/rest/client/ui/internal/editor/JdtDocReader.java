/*
 * Provides Javadoc HTML for JaxRsFeatureProperties by looking up types in an Eclipse Java project
 * and asking JDT for their rendered documentation. A lookup failure gives an empty string instead
 * of an exception. For Jersey client properties, it adds the bundled Jersey client jar to the
 * project's raw classpath for the lookup and restores the original classpath afterwards.
 */
package ch.veltavan.ivy.rest.client.ui.internal.editor;

import ch.veltavan.ivy.designer.java.BundledLibrary;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Optional;
import java.util.function.Supplier;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.text.javadoc.JavadocContentAccess2;
import org.eclipse.osgi.internal.loader.EquinoxClassLoader;
import org.glassfish.jersey.client.ClientProperties;
import org.osgi.framework.Bundle;

public class JdtDocReader implements JaxRsFeatureProperties.DocReader {

  public static final String JERSEY_CLIENT_JAR = "jersey-client.jar";
  private final IJavaProject project;

  public JdtDocReader(IProject project) {
    this.project = JavaCore.create(project);
  }

  @Override
  public String getJavadoc(Class<?> clazz, String fieldName) {
    // Looks up a field of the type; an empty string comes back if the type is not found or its
    // Javadoc cannot be read.
    return findType(clazz)
        .map(unit -> unit.getField(fieldName))
        .map(JdtDocReader::getJdtJavadoc)
        .orElse("");
  }

  @Override
  public String getJavadoc(Class<?> clazz) {
    return findType(clazz)
        .map(JdtDocReader::getJdtJavadoc)
        .orElse("");
  }

  private Optional<IType> findType(Class<?> clazz) {
    return findType(clazz.getName());
  }

  private Optional<IType> findType(String typeName) {
    try {
      // findType returns null if the type is not on the project's classpath
      return Optional.ofNullable(this.project.findType(typeName));
    } catch (JavaModelException ex) {
      return Optional.empty();
    }
  }

  private static String getJdtJavadoc(IJavaElement element) {
    try {
      // The true flag asks JDT to use attached Javadoc when source is not available.
      return JavadocContentAccess2.getHTMLContent(element, true);
    } catch (CoreException ex) {
      return "";
    }
  }

  @Override
  public Supplier<String> readClientPropertyJDoc(Field clientField) {
    // The returned supplier does nothing until it is called, so the classpath change happens only
    // when the text is requested.
    return () -> {
      IClasspathEntry jerseyEntry = null;
      // The classpath is captured before changing it, so the finally block can put back exactly
      // this array.
      IClasspathEntry[] originalClasspath = getProjectClasspath();
      if (originalClasspath == null) {
        return "";
      }
      try {
        EquinoxClassLoader classLoader =
            (EquinoxClassLoader) ClientProperties.class.getClassLoader();
        Bundle bundle = classLoader.getBundle();
        BundledLibrary jerseyLib = BundledLibrary.maven(JERSEY_CLIENT_JAR);
        // The jar entry comes from the OSGi bundle that loaded ClientProperties, so it matches the
        // Jersey classes in use.
        jerseyEntry = jerseyLib.createEntry(bundle);
        IClasspathEntry[] extended =
            ArrayUtils.add(originalClasspath, jerseyEntry);
        setTemporaryClasspath(extended);
        return getJavadoc(ClientProperties.class, clientField.getName());
      } catch (IOException ex) {
        return "";
      } finally {
        // Runs on success and on IOException alike, so the project never keeps the temporary
        // Jersey entry.
        setTemporaryClasspath(originalClasspath);
      }
    };
  }

  private IClasspathEntry[] getProjectClasspath() {
    try {
      return this.project.getRawClasspath();
    } catch (JavaModelException ex) {
      return null;
    }
  }

  private void setTemporaryClasspath(IClasspathEntry[] classpath) {
    try {
      // The output location is passed through unchanged, and false keeps the change from being
      // written to the project's classpath file.
      this.project.setRawClasspath(
          classpath, this.project.getOutputLocation(),
          false, new NullProgressMonitor());
    } catch (JavaModelException e) {
    }
  }
}
