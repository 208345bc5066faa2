/*
 * Shared strings: the editor class suffix, marker values for a bean's editor status, and the bean
 * name property.
 */
package ch.veltavan.ivy.designer.inscription.ui.extension;

public interface TabSectionBeanClass {

  static final String EDITOR_POSTFIX = "$Editor";
  static final String INVALID = "invalid";
  static final String VALID_WITHOUT_EDITOR = "validWithoutEditor";
  static final String VALID_WITH_EDITOR = "validWithEditor";
  static final String PROPERTY_EXT_BEAN_NAME = "extBeanName";
}
