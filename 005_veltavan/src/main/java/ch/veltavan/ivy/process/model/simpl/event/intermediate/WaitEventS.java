/*
 * Concrete wait event that adds a Java class under the "javaClass" config key, the same key
 * JavaBasedS uses, on top of the wait settings from WaitCommonS.
 */
package ch.veltavan.ivy.process.model.simpl.event.intermediate;

import ch.veltavan.ivy.process.model.element.event.intermediate.WaitEvent;
import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;

public class WaitEventS extends WaitCommonS implements WaitEvent
{

  public WaitEventS(ProcessNode node)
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
