/*
 * Converts notification payloads to and from JSON with Jackson, using one mapper per class loader
 * so that payload classes are resolved by the right loader. With a project, the project's Java
 * runtime class loader is used; without one, the payload's or target class's own loader is used.
 * Mappers are built on first use for a loader and kept in a ClassLoaderCache, and they register
 * the Ivy type modules with default typing from IvyTypeIdResolver. Jackson processing errors are
 * rethrown as UncheckedIOException.
 */
package ch.veltavan.ivy.notification.impl;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.java.JavaRuntime;
import ch.veltavan.ivy.java.restricted.ClassLoaderCache;
import ch.veltavan.ivy.scripting.objects.jackson.IvyListModule;
import ch.veltavan.ivy.scripting.objects.jackson.IvyTypeIdResolver;
import ch.veltavan.ivy.scripting.objects.jackson.IvyTypesModule;
import ch.veltavan.util.context.ThreadContextClassLoaderContext;

import java.io.UncheckedIOException;
import java.util.Optional;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;

public class PayloadSerializer
{
  /**
   * Caches one mapper per class loader; getMapperFor fills it lazily.
   */
  private static final ClassLoaderCache MAPPERS = new ClassLoaderCache();

  public static String toString(Object payload, Optional<Project> project)
  {
    return project.map(p -> toString(payload, p))
            .orElseGet(() -> toString(payload));
  }

  private static String toString(Object payload, Project project)
  {
    var cl = getClassLoaderFor(project);
    return toString(payload, cl);
  }

  private static String toString(Object payload)
  {
    // A null payload falls back to this class's loader; a bootstrap class such as String returns
    // null here, which getMapperFor maps to the system loader.
    var cl = payload != null ? payload.getClass().getClassLoader() : PayloadSerializer.class.getClassLoader();
    return toString(payload, cl);
  }

  private static String toString(Object payload, ClassLoader cl)
  {
    try
    {
      return getMapperFor(cl).writeValueAsString(payload);
    }
    catch (JsonProcessingException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  public static <T> T toObject(String payload, Class<T> clazz, Optional<Project> project)
  {
    return project.map(p -> toObject(payload, clazz, p))
            .orElseGet(() -> toObject(payload, clazz, clazz.getClassLoader()));
  }

  private static <T> T toObject(String payload, Class<T> clazz, Project project)
  {
    var cl = getClassLoaderFor(project);
    // The thread context class loader is switched to the project loader while reading, so lookups
    // done during deserialization see project classes.
    return new ThreadContextClassLoaderContext(cl)
            .getInContext(() -> toObject(payload, clazz, cl));
  }

  public static <T> T toObject(String payload, Class<T> clazz, ClassLoader classLoader)
  {
    var mapper = getMapperFor(classLoader);
    try
    {
      // Parse failures are wrapped in UncheckedIOException; the caller gets no checked exception.
      return mapper.readValue(payload, clazz);
    }
    catch (JsonProcessingException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  private static ClassLoader getClassLoaderFor(Project project)
  {
    return JavaRuntime.of(project.model()).getClassLoader();
  }

  private static ObjectMapper getMapperFor(ClassLoader classLoader)
  {
    // Bootstrap classes report a null loader, so the system class loader is used as the cache key
    // instead.
    if (classLoader == null)
    {
      classLoader = ClassLoader.getSystemClassLoader();
    }
    return MAPPERS.getOrCompute(classLoader, PayloadSerializer::createMapper);
  }

  private static ObjectMapper createMapper()
  {
    // Built once per class loader; default typing from IvyTypeIdResolver applies to everything
    // this mapper reads and writes.
    return JsonMapper.builder()
            .addModule(new IvyTypesModule())
            .addModule(new IvyListModule())
            .setDefaultTyping(IvyTypeIdResolver.create())
            .build();
  }

}
