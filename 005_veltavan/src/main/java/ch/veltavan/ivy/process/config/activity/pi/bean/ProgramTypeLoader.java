/*
 * Resolves fully qualified class names to index entries, and finds a bean's editor class by
 * appending $Editor, so a.B is looked up as a.B$Editor.
 */
package ch.veltavan.ivy.process.config.activity.pi.bean;

import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.java.config.index.JavaClassName;
import ch.veltavan.ivy.java.config.index.JavaIndex;

import java.util.Optional;

public class ProgramTypeLoader
{
  public static final String EDITOR = "$Editor";

  private final JavaIndex index;

  public ProgramTypeLoader(JavaIndex index)
  {
    this.index = index;
  }

  public Optional<JavaClassInfo> loadType(String className)
  {
    return index.findClass(JavaClassName.of(className));
  }

  public Optional<JavaClassInfo> loadEditor(String className)
  {
    return loadType(className + EDITOR);
  }
}
