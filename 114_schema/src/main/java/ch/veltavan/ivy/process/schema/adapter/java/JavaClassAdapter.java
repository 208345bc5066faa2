/*
 * Maps a Java class reference to its class name string and back.
 */
package ch.veltavan.ivy.process.schema.adapter.java;

import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;

public class JavaClassAdapter implements SchemaValueAdapter<JavaClass, String> {

  @Override
  public String toSchema(JavaClass value) {
    // Only the class name is kept, so reading gives a JavaClass built from that name alone.
    return value.getClassName();
  }

  @Override
  public JavaClass toValue(String schema) {
    return new JavaClass(schema);
  }
}
