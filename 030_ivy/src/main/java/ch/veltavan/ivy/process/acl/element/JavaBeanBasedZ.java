/*
 * Reads and writes a process element's Java class name and user configuration under two aspect
 * keys that callers can choose. The class name is kept as a literal string in an aspect, and the
 * configuration as an object in the in-memory store.
 */
package ch.veltavan.ivy.process.acl.element;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.model.element.JavaBeanBased;
import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;
import ch.veltavan.ivy.process.model.element.value.bean.UserConfig;
import ch.veltavan.util.StringUtil;

public class JavaBeanBasedZ extends ProcessElementZ implements JavaBeanBased
{
  private String javaClassAspect;
  private String userConfigAspect;
  
  public JavaBeanBasedZ(ZObject legacyZObject)
  {
    // Defaults to the OUTER_BEAN and BEAN_CONFIG aspects.
    this(legacyZObject, Aspects.OUTER_BEAN, Aspects.BEAN_CONFIG);
  }
  
  public JavaBeanBasedZ(ZObject legacyZObject, String javaClassAspect, String userConfigAspect)
  {
    super(legacyZObject);
    this.javaClassAspect = javaClassAspect;
    this.userConfigAspect = userConfigAspect;
  }
  
  @Override
  public JavaClass getJavaClass()
  {
    String rawJavaClass = findAspect(javaClassAspect);
    // Converts the stored literal back to a plain class name before wrapping it.
    rawJavaClass = StringUtil.optionalLiteral2String(rawJavaClass);
    return new JavaClass(rawJavaClass);
  }

  @Override
  public void setJavaClass(JavaClass javaClass)
  {
    String rawJavaClass = javaClass.getClassName();
    // The class name is turned into a literal before storing, the reverse of the conversion in
    // getJavaClass.
    rawJavaClass = StringUtil.string2Literal(rawJavaClass);
    setAspect(javaClassAspect, rawJavaClass);
  }

  @Override
  public UserConfig getUserConfig()
  {
    return inMemory().getObj(userConfigAspect, UserConfig.class).orElse(UserConfig.EMPTY);
  }

  @Override
  public void setUserConfig(UserConfig userConfig)
  {
    // An empty config is put as null instead of being stored as an object.
    if (userConfig.isEmpty())
    {
      userConfig = null;
    }
    inMemory().put(userConfigAspect, userConfig);
  }

}
