/*
 * Default rule for any JavaBeanBased element: its static defaults set the Java class and user
 * configuration to their EMPTY constants, and it sets no dynamic defaults.
 */
package ch.veltavan.ivy.process.model.service.defaults;

import ch.veltavan.ivy.process.model.element.JavaBeanBased;
import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;
import ch.veltavan.ivy.process.model.element.value.bean.UserConfig;

public class JavaBasedRule extends DefaultInscriptionService.TypedDefaultValueRule<JavaBeanBased> {

  public JavaBasedRule() {
    super(JavaBeanBased.class);
  }

  @Override
  public void setStaticDefaults(JavaBeanBased element) {
    element.setJavaClass(JavaClass.EMPTY);
    element.setUserConfig(UserConfig.EMPTY);
  }
}
