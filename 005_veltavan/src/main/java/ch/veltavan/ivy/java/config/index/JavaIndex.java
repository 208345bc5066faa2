package ch.veltavan.ivy.java.config.index;

import ch.veltavan.ivy.java.config.index.impl.JandexIndex;
import ch.veltavan.ivy.project.model.ProjectModel;

import java.util.Optional;
import java.util.stream.Stream;

/**
 * Looks up class information by name, either for a class loader alone or for a project together
 * with its class loader.
 */
public interface JavaIndex {

  /**
   * Check if the project contains the given class
   *
   * @param className of the class to look for
   * @return true if the class is known to the index
   */
  public boolean exists(JavaClassName className);

  /**
   * Get information about a class on top of the index
   * 
   * @param className of the class to look for
   * @return class information from the index if found
   */
  public Optional<JavaClassInfo> findClass(JavaClassName className);

  /**
   * Streams the classes that carry the given annotation.
   */
  public Stream<JavaClassInfo> findAnnotatedClasses(JavaClassName annotation);


  /**
   * Creates an index for the given class loader
   * 
   * @param classLoader {@code IAppClassLoader}, {@code BundleClassLoader} or
   *                    any other class loader
   * @return new index instance
   */
  public static JavaIndex of(ClassLoader classLoader) {
    return new JandexIndex(classLoader);
  }

  /**
   * Creates an index for the given project and class loader
   * 
   * @param project to index
   * @param classLoader to load classes from
   * @return new index instance
   */
  public static JavaIndex of(ProjectModel project, ClassLoader classLoader) {
    return new JandexIndex(project, classLoader);
  }

  /**
   * Test index
   *
   * @return index that is set up in a way for allowing testing
   */
  public static JavaIndex forTesting() {
    // Uses the class loader that loaded this interface.
    return JavaIndex.of(JavaIndex.class.getClassLoader());
  }

  /**
   * simples index on thread classloader
   *
   * @return default index
   */
  public static JavaIndex forThreadLoader() {
    // The result depends on the context class loader of the calling thread, so it can differ
    // between threads.
    return JavaIndex.of(Thread.currentThread().getContextClassLoader());
  }

  /**
   * Java projects may not contain a Jandex index file. In this case
   * the class index can index java only at runtime (slow).
   * 
   * @return true if the project contains an index.
   */
  public static boolean exists(ProjectModel project) {
    // An archive keeps its index at META-INF/jandex.idx in the archive root. An unpacked project
    // keeps it under target/classes, the same folder as JavaConfig.OUTPUT_DIR.
    if (project.fs().isIar()) {
      return project.fs().archiveRoot()
              .findFile("META-INF", "jandex.idx")
              .isPresent();
    }
    return project.fs().root()
            .findFile("target", "classes", "META-INF", "jandex.idx")
            .isPresent();
  }
}
