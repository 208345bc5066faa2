/*
 * Holds the runtime class path URIs of one project, computed once by ClassPathBuilder when the
 * repository is constructed. It serves them as URLs without the entries that required libraries
 * already provide. Required libraries are walked recursively through their holders' own
 * repositories, so the holders of those libraries must exist before getUrls is called.
 */
package ch.veltavan.ivy.java.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.java.restricted.classpath.ClassPathBuilder;
import ch.veltavan.ivy.scripting.IIvyScriptProjectClassLoaderHolder;
import ch.veltavan.util.IvyRuntimeException;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

final class ClassPathRepository
{
  private final Set<URI> uris;
  private final JavaConfiguration javaConfiguration;

  ClassPathRepository(JavaConfiguration javaConfiguration)
  {
    // A null configuration fails here at construction, not later when URLs are built.
    API.checkNotNull(javaConfiguration, "javaConfiguration");
    this.javaConfiguration = javaConfiguration;
    this.uris = new ClassPathBuilder(javaConfiguration.getJavaProject(),
            javaConfiguration::findMember).toRuntime();
  }

  URL[] getUrls()
  {
    // Works on a copy so uris stays intact. Entries held by any required library, directly or
    // transitively, are removed. For example, {a,b} minus a library's {b} gives {a}. The URLs keep
    // the class path order.
    var cleanedRepository = new LinkedHashSet<>(uris);
    cleanedRepository.removeAll(classPathEntriesOf(javaConfiguration.getClassLoaderHoldersOfRequiredLibraries()));
    return cleanedRepository.stream()
      .map(ClassPathRepository::toURL)
      .toArray(URL[]::new);
  }

  private static URL toURL(URI uri)
  {
    try
    {
      return uri.toURL();
    }
    catch (MalformedURLException ex)
    {
      // A URI that cannot be turned into a URL becomes an unchecked runtime exception.
      throw new IvyRuntimeException(ex);
    }
  }

  private static Set<URI> classPathEntriesOf(List<IIvyScriptProjectClassLoaderHolder> requiredLibraries)
  {
    // Collected into a set, so an entry shared by several libraries is removed only once and
    // duplicates cost nothing.
    return requiredLibraries.stream()
      .flatMap(ClassPathRepository::classPathEntriesOf)
      .collect(Collectors.toSet());
  }

  private static Stream<URI> classPathEntriesOf(IIvyScriptProjectClassLoaderHolder holder)
  {
    // Combines a library's own requirements with its configured URIs, not its filtered URLs. Every
    // holder is cast to ClassLoaderHolder.
    return Stream.concat(
      classPathEntriesOf(holder.getRequiredClassLoaderHolders()).stream(),
      ((ClassLoaderHolder)holder).getClassPathRepository().uris.stream());
  }

  @Override
  public String toString()
  {
    // The runtime URLs are recomputed by getUrls on every call.
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
      .append("project", javaConfiguration.project().name())
      .append("configured uris", uris)
      .append("runtime urls", getUrls())
      .toString();
  }
}
