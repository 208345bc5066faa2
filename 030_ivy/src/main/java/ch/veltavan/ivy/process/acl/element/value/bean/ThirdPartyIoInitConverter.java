/*
 * Reads the Java class name of a third-party element's bean from a legacy field. The field that
 * carries the given bean aspect supplies IO-initialize code, and the class name is cut out of a
 * setter call in that code.
 */
package ch.veltavan.ivy.process.acl.element.value.bean;

import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.zports.ZTextPortReader;
import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;

import org.apache.commons.lang3.StringUtils;

public class ThirdPartyIoInitConverter
{
  public static JavaClass readFromField(ZField legacyZField, String beanAspectName)
  {
    ZField beanAspect = legacyZField.getZClass().fieldWithAspect(beanAspectName);
    ZTextPortReader callBeanReader = new ZTextPortReader(beanAspect);
    String initCode = callBeanReader.findAspect(Aspects.IO_INITIALIZE);
    // Takes the text between the two markers; commons-lang returns null when either marker is
    // missing, and the JavaClass is then built with null.
    String className = StringUtils.substringBetween(initCode, "bean.setProcessExtensionClassName(\"", "\");");
    return new JavaClass(className);
  }
}
