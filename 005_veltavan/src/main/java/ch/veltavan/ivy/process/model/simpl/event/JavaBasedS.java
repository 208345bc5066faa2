/*
 * Adds a Java class setting to the user-config node base, reading and writing it under the
 * "javaClass" key of the node's config.
 */
package ch.veltavan.ivy.process.model.simpl.event;

import ch.veltavan.ivy.process.model.element.JavaBeanBased;
import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;

public abstract class JavaBasedS extends JavaUserConfigS implements JavaBeanBased
{
  public JavaBasedS(ProcessNode node)
  {
    super(node);
  }

  @Override
  public JavaClass getJavaClass()
  {
    return config().read("javaClass");
  }

  @Override
  public void setJavaClass(JavaClass javaClass)
  {
    config().write("javaClass", javaClass);
  }

}
