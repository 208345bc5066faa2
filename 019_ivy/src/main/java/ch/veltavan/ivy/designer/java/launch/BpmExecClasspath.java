/*
 * Adjusts the runtime classpath for tests that run against a local engine. One enrichForTest
 * variant replaces patch.jar entries with the jars of the selected engine core bundles. The other
 * adds a single folder entry holding a generated test runtime file. That file lists the locations
 * of all required projects, the product root and the local engine base URI.
 */
package ch.veltavan.ivy.designer.java.launch;

import ch.veltavan.eclipse.util.EclipsePlatformUtils;
import ch.veltavan.ivy.bpm.exec.client.restricted.IvyTestRuntime;
import ch.veltavan.ivy.bpm.exec.client.restricted.ProjectLocation;
import ch.veltavan.ivy.designer.java.container.IvyClasspathMetaInfo;
import ch.veltavan.ivy.request.EngineUriResolver;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

class BpmExecClasspath implements IvyContainerRuntimeClasspathResolver.IvyRuntimeClasspathModifier
{
  private static final String PATCH_JAR = "patch.jar";
  private static final String DEFAULT_CONTEXT = "default";
  private static final String DEFAULT_APP = "test";
  private static final Logger LOGGER = Logger.getLogger(BpmExecClasspath.class);

  @Override
  public IClasspathEntry[] enrichForTest(IClasspathEntry[] entries)
  {
    // Any entry whose last path segment is exactly patch.jar is dropped, wherever it sits.
    Stream<IClasspathEntry> reduced = Arrays.stream(entries)
            .filter(entry -> !isPatchEntry(entry));
    List<Bundle> coreBundles = EngineCoreBundles.getBundles();
    Stream<IClasspathEntry> testEntries = coreBundles.stream()
            .flatMap(BpmExecClasspath::getEntriesOf);
    // Bundle entries come first, so they precede the project's own entries on the classpath;
    // distinct removes repeats using the entries' equals and keeps the first occurrence.
    return Stream.concat(testEntries, reduced)
            .distinct()
            .toArray(IClasspathEntry[]::new);
  }

  private static boolean isPatchEntry(IClasspathEntry e)
  {
    return PATCH_JAR.equals(e.getPath().lastSegment());
  }

  @Override
  public IClasspathEntry[] enrichForTest(IJavaProject project)
  {
    return new IClasspathEntry[] {runtimeProperties(project)};
  }

  private static IClasspathEntry runtimeProperties(IJavaProject project)
  {
    var rt = new IvyTestRuntime();
    // The product root is the JVM's current working directory.
    rt.setProductRootDir(System.getProperty("user.dir"));
    List<ProjectLocation> locations =
            new ProjectDependencyResolver(project)
                    .getLocationsOfAllRequiredProjects().stream()
                    .map(uri -> new ProjectLocation(DEFAULT_CONTEXT, DEFAULT_APP, uri))
                    .toList();
    rt.setProjectLocations(locations);
    rt.setBaseUri(EngineUriResolver.instance().local());
    // store() returns the written file; its folder goes on the classpath, so the test runtime
    // finds the file at the classpath root.
    return toJdtEntry(rt.store().toAbsolutePath().getParent().toString());
  }

  private static Stream<IClasspathEntry> getEntriesOf(Bundle bundle)
  {
    try
    {
      List<String> cp = EclipsePlatformUtils.getClassPathEntries(bundle);
      // Keeps patch.jar out of the bundle's declared classpath; List.remove drops only its first
      // occurrence.
      cp.remove(PATCH_JAR);
      URL[] cpUris = IvyClasspathMetaInfo.getBundleClasspath(bundle, cp);
      return Arrays.stream(cpUris).map(BpmExecClasspath::toJdtEntry);
    }
    catch (BundleException | IOException ex)
    {
      // A failing bundle only logs and contributes nothing, so the remaining bundles are still
      // added.
      LOGGER.error("Failed to contribute runtime classpath for bpm.exec tests", ex);
      return Stream.empty();
    }
  }

  private static IClasspathEntry toJdtEntry(URL uri)
  {
    // Only the path part of the URL is used, so the scheme and any host are dropped.
    return toJdtEntry(uri.getPath());
  }

  private static IClasspathEntry toJdtEntry(String filePath)
  {
    IPath path = new Path(filePath);
    return JavaCore.newLibraryEntry(path, null, null, null, new IClasspathAttribute[0], false);
  }
}
