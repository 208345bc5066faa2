package ch.veltavan.ivy.java.restricted;

import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.log.Logger;
import ch.veltavan.log.performance.PerformanceLogger;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ScanResult;

import java.lang.annotation.Annotation;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

/**
 * Finds annotated classes with ClassGraph by scanning only the URLs given, not the running
 * classpath.
 */
public final class AnnotatedTypes
{
  static final Logger LOGGER = Logger.getLogger(AnnotatedTypes.class);
  private static final PerformanceLogger PERFORMANCE_LOGGER = PerformanceLogger.create("classgraph");

  private final IJavaConfiguration javaConfiguration;

  public AnnotatedTypes(IJavaConfiguration javaConfiguration)
  {
    this.javaConfiguration = javaConfiguration;
  }

  /**
   * <p>
   * Scans the provided {@code urls} for {@link Class}es
   * which are {@link Annotation} with the given {@code annotation}.
   * </p>
   * 
   * <p>
   * Do not pass invalid urls: these are silently ignored (except for a warning in log file), 
   * this will cause annotation scanning results to be not complete, which will result in an non-deterministic behaviour.
   * </p>
   * 
   * @param annotation annotation to search for in scanned classpath or directories
   * @param urls URL's to scan
   * @param classLoader classloader which is used for loading scan results
   * @return found annotated classes
   */
  public static Set<Class<?>> getAnnotatedWith(
          Class<? extends Annotation> annotation,
          Set<String> urls,
          ClassLoader classLoader)
  {
    return getAnnotatedWith(Set.of(annotation), urls, classLoader);
  }
  
  /**
   * <p>
   * Scans the provided {@code urls} for {@link Class}es
   * which are {@link Annotation} with one of the given {@code annotations}.
   * </p>
   * 
   * <p>
   * Do not pass invalid urls: these are silently ignored (except for a warning in log file), 
   * this will cause annotation scanning results to be not complete, which will result in an non-deterministic behaviour.
   * </p>
   * 
   * @param annotations annotations to search for in scanned classpath or directories
   * @param urls URL's to scan
   * @param classLoader classloader which is used for loading scan results
   * @return found annotated classes
   */
  public static Set<Class<?>> getAnnotatedWith(
          Set<Class<? extends Annotation>> annotations, 
          Set<String> urls, 
          ClassLoader classLoader)
  {
    // Every found name is loaded with the given loader. A name it cannot load aborts the whole
    // call with an IllegalStateException.
    return getAnnotatedWith(annotations, urls)
      .stream()
      .map(className -> loadClass(classLoader, className))
      .collect(Collectors.toSet());
  }
  
  /**
   * <p>
   * Scans the provided {@code urls} for {@link Class}es
   * which are {@link Annotation} with the given {@code annotation}.
   * </p>
   * 
   * <p>
   * Do not pass invalid urls: these are silently ignored (except for a warning in log file), 
   * this will cause annotation scanning results to be not complete, which will result in an non-deterministic behaviour.
   * </p>
   * 
   * @param annotation annotation to search for in scanned classpath or directories
   * @param urls URL's to scan
   * @return found annotated classnames
   */
  public static Set<String> getAnnotatedWith(Class<? extends Annotation> annotation, Set<String> urls)
  {
    return getAnnotatedWith(Set.of(annotation), urls);
  }
  
  /**
   * <p>
   * Scans the provided {@code urls} for {@link Class}es
   * which are {@link Annotation} with one of the given {@code annotations}.
   * </p>
   * 
   * <p>
   * Do not pass invalid urls: these are silently ignored (except for a warning in log file), 
   * this will cause annotation scanning results to be not complete, which will result in an non-deterministic behaviour.
   * </p>
   * 
   * @param annotations annotations to search for in scanned classpath or directories
   * @param urls URL's to scan
   * @return found annotated classnames
   */
  @SneakyThrows
  public static Set<String> getAnnotatedWith(Set<Class<? extends Annotation>> annotations, Set<String> urls)
  {
    // An empty URL set returns an empty set without starting a scan.
    if (urls.isEmpty())
    {
      return Set.of();
    }
    // overrideClasspath limits the scan to exactly these URLs, and jars nested inside jars are not
    // scanned. Annotation info must be enabled for getClassesWithAnnotation to work. @SneakyThrows
    // lets checked scan exceptions pass undeclared.
    var classGraph = new ClassGraph()
            .overrideClasspath(urls)
            .disableNestedJarScanning()
            .enableAnnotationInfo();

    var handle = PERFORMANCE_LOGGER.start();
    // The scan result is closed when the block ends, so only plain class names may leave it.
    try (ScanResult scanResult = classGraph.scan())
    {
      // Results for several annotations are merged, and a class carrying more than one of them
      // appears once.
      var classes = new HashSet<String>();
      for(var annotation : annotations)
      {
        // getStandardClasses leaves out interfaces and annotation types.
        var foundClasses = scanResult.getClassesWithAnnotation(annotation.getName())
          .getStandardClasses().getNames()
          .stream()
          .collect(Collectors.toSet());
        classes.addAll(foundClasses);
      }
      return classes;
    }
    finally
    {
      // Timing is logged even when the scan throws, with all annotation names and the scanned
      // URLs.
      var names = annotations.stream()
              .map(Class::getName)
              .collect(Collectors.joining(", "));
      handle.finish("Annotation scanning for {0} in {1}", names, urls);
    }
  }

  private static Class<?> loadClass(ClassLoader classLoader, String className)
  {
    try
    {
      return classLoader.loadClass(className);
    }
    catch (ClassNotFoundException ex)
    {
      // The message names both the loader's name and its class, because a loader's name can be
      // null.
      throw new IllegalStateException(
              "Could not load class "+className+" with classLoader " + classLoader.getName() +
              " ("+classLoader.getClass().getName()+")");
    }
  }
  
  /**
   * <p>
   * Scans the class folder urls from {@link JavaUrls#getClassFolderUrls(IJavaConfiguration)}
   * for {@link Class}es which are {@link Annotation} with one of the given {@code annotations}.
   * </p>
   * 
   * @param annotations annotations to search for in scanned classpath or directories
   * @return found annotated classes
   */
  public Set<Class<?>> getAnnotatedWith(Set<Class<? extends Annotation>> annotations)
  {
    // Class folders and class loader come from the same configuration, so every found name should
    // be loadable.
    var urls = JavaUrls.getClassFolderUrls(javaConfiguration);
    var classLoader = javaConfiguration.getClassLoader();
    return AnnotatedTypes.getAnnotatedWith(annotations, urls, classLoader);
  }
  
  /**
   * <p>
   * Scans the class folder urls from {@link JavaUrls#getClassFolderUrls(IJavaConfiguration)}
   * for {@link Class}es which are {@link Annotation} with the given {@code annotation}.
   * </p>
   * 
   * @param annotation annotation to search for in scanned classpath or directories
   * @return found annotated classes
   */
  public Set<Class<?>> getAnnotatedWith(Class<? extends Annotation> annotation)
  {
    return getAnnotatedWith(Set.of(annotation));
  }
}
