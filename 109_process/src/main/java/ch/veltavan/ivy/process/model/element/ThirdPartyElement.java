/*
 * Derives the Java class of a third-party element from its id instead of storing it: the class
 * setter does nothing, and getJavaClass(type) looks the class up through ThirdPartyElements using
 * the element type and getThirdPartyId.
 */
package ch.veltavan.ivy.process.model.element;

import ch.veltavan.ivy.process.element.ElementInfo;
import ch.veltavan.ivy.process.element.ThirdPartyElements;
import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;

import java.util.Optional;

public interface ThirdPartyElement extends JavaBeanBased
{
  String getThirdPartyId();

  /**
   * The class is never stored because getJavaClass(type) computes it from the third-party id.
   */
  @Override
  default void setJavaClass(JavaClass javaClass)
  {
    // ignore
  }

  default JavaClass getJavaClass(Class<? extends ThirdPartyElement> type)
  {
    var info = ThirdPartyElements.read(type, getThirdPartyId());
    // A null lookup result, or a null bean class in it, ends the Optional chain, so
    // JavaClass.EMPTY is returned instead of failing.
    return Optional.ofNullable(info)
            .map(ElementInfo::programInterfaceBeanClass)
            .map(JavaClass::new)
            .orElse(JavaClass.EMPTY);
  }
}
