/*
 * Maps a qualified Java type to the relative path of its source file by turning dots into slashes
 * and adding .java. The path is prefixed either with src or with the generated web service process
 * source folder.
 */
package ch.veltavan.ivy.process.config.event.start;

import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.util.io.resource.FilePath;

public final class JavaSourceFinder
{
  /**
   * @param wsClass
   * @return e.g. {@code src/my/package/MyClass.java}
   */
  public static FilePath findCustomizedJaxWsBean(QualifiedType wsClass)
  {
    return findJavaSourceIn(FilePath.of("src"), wsClass);
  }

  public static FilePath findJavaSourceIn(QualifiedType wsClass)
  {
    return findJavaSourceIn(FilePath.of("target/generated-sources/ivy-wsprocess"), wsClass);
  }

  private static FilePath findJavaSourceIn(FilePath sourceDirectory, QualifiedType wsClassName)
  {
    FilePath path = toPath(wsClassName);
    return sourceDirectory.append(path);
  }

  private static FilePath toPath(QualifiedType wsClassName)
  {
    var className = wsClassName.getName();
    // For example, a.b.MyWs becomes a/b/MyWs.java.
    className = className.replace('.', '/');
    className = className.concat(".java");
    return FilePath.of(className);
  }
}
