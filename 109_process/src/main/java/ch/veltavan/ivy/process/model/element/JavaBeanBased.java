/*
 * Ties an element to a Java class and a user configuration, each read and replaced through a
 * getter and setter pair; ThirdPartyElement turns the class setter into a no-op.
 */
package ch.veltavan.ivy.process.model.element;

import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;
import ch.veltavan.ivy.process.model.element.value.bean.UserConfig;
import ch.veltavan.ivy.process.model.search.SearchableFeature;

public interface JavaBeanBased extends SearchableFeature
{
  JavaClass getJavaClass();
  void setJavaClass(JavaClass source);

  UserConfig getUserConfig();
  void setUserConfig(UserConfig config);

}
