/*
 * Resolves class names to JavaClassInfo through reflection on one class loader, and finds
 * annotated classes by querying the prebuilt Jandex indices of a project and its required
 * projects. Primitive and void names are answered from a fixed map, because Class.forName cannot
 * load them by name. Every other name goes through Class.forName without initialization. An
 * annotation search made without a project yields nothing. Each class found in an index is loaded
 * through the same loader before it is wrapped, and a class that cannot be loaded is dropped
 * without error.
 */
package ch.veltavan.ivy.java.config.index.impl;

import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.java.config.index.JavaClassName;
import ch.veltavan.ivy.java.config.index.JavaIndex;
import ch.veltavan.ivy.project.model.ProjectModel;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import org.jboss.jandex.AnnotationInstance;
import org.jboss.jandex.AnnotationTarget;
import org.jboss.jandex.DotName;

@SuppressWarnings("deprecation")
public class JandexIndex implements JavaIndex {

  private final ProjectModel project;
  private final ClassLoader classLoader;

  /**
   * Checked before any loader call, because Class.forName("int") throws ClassNotFoundException
   * instead of returning int.class.
   */
  private static final Map<JavaClassName, Class<?>> PRIMITIVES = Map.of(
          JavaClassName.PRIMITIVE_VOID, void.class,
          JavaClassName.PRIMITIVE_BOOLEAN, boolean.class,
          JavaClassName.PRIMITIVE_BYTE, byte.class,
          JavaClassName.PRIMITIVE_SHORT, short.class,
          JavaClassName.PRIMITIVE_INT, int.class,
          JavaClassName.PRIMITIVE_LONG, long.class,
          JavaClassName.PRIMITIVE_FLOAT, float.class,
          JavaClassName.PRIMITIVE_DOUBLE, double.class,
          JavaClassName.PRIMITIVE_CHAR, char.class);

  /**
   * Without a project, findAnnotatedClasses returns an empty stream, while exists and findClass
   * still work through the loader.
   */
  public JandexIndex(ClassLoader classLoader) {
    this.project = null;
    this.classLoader = classLoader;
  }

  public JandexIndex(ProjectModel project, ClassLoader classLoader) {
    this.project = project;
    this.classLoader = classLoader;
  }

  public ClassLoader classLoader() {
    return classLoader;
  }

  @Override
  public boolean exists(JavaClassName className) {
    if (existsPrimitive(className) || existsReference(className)) {
      return true;
    }
    return false;
  }

  private boolean existsPrimitive(JavaClassName className) {
    return PRIMITIVES.containsKey(className);
  }

  private boolean existsReference(JavaClassName className) {
    try {
      // Passing false loads the class without running its static initializers.
      Class.forName(className.fullQualifiedName(), false, classLoader);
      return true;
    } catch (ClassNotFoundException ex) {
      return false;
    }
  }

  @Override
  public Optional<JavaClassInfo> findClass(JavaClassName className) {
    // The reference lookup sits inside a lazy or(), so a primitive name never reaches
    // Class.forName.
    return findPrimitiveClass(className)
            .or(() -> findReferenceClass(className))
            .map(JavaClassInfoImpl::new);
  }

  private Optional<Class<?>> findPrimitiveClass(JavaClassName className) {
    return Optional.ofNullable(PRIMITIVES.get(className));
  }

  private Optional<Class<?>> findReferenceClass(JavaClassName className) {
    try {
      return Optional.of(Class.forName(className.fullQualifiedName(), false, classLoader));
    } catch (ClassNotFoundException ex) {
      return Optional.empty();
    }
  }

  @Override
  public Stream<JavaClassInfo> findAnnotatedClasses(JavaClassName annotation) {
    if (project == null) {
      return Stream.empty();
    }
    // Index entries are matched by DotName, so the string name is converted to the simple form the
    // index lookup takes.
    var dotAnnotation = DotName.createSimple(annotation.fullQualifiedName());
    // Streams over the indices of the project and each required project in turn; with no distinct
    // step, a class listed in two indices is returned twice.
    return JandexSupplier.getIndices(project).stream()
            .map(index -> index.getAnnotations(dotAnnotation))
            .flatMap(this::mapAnnotations);
  }

  private Stream<JavaClassInfoImpl> mapAnnotations(List<AnnotationInstance> annotations) {
    return annotations.stream()
            .filter(annotation -> AnnotationTarget.Kind.CLASS.equals(annotation.target().kind()))
            .flatMap(annotation -> resolveClass(annotation).stream())
            .map(JavaClassInfoImpl::new);
  }

  private Optional<Class<?>> resolveClass(AnnotationInstance annotation) {
    try {
      // The target's DotName string is the binary class name that loadClass takes.
      return Optional.of(classLoader.loadClass(annotation.target().asClass().name().toString()));
    } catch (ClassNotFoundException ex) {
      return Optional.empty();
    }
  }

}
