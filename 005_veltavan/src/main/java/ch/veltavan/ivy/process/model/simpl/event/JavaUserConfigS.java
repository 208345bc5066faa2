/*
 * Abstract node base that exposes a UserConfig value kept in the node's config under the
 * "userConfig" key. JavaBasedS and WaitCommonS inherit this getter and setter.
 */
package ch.veltavan.ivy.process.model.simpl.event;

import ch.veltavan.ivy.process.model.element.JavaBeanBased;
import ch.veltavan.ivy.process.model.element.value.bean.UserConfig;
import ch.veltavan.ivy.process.model.simpl.NodeS;

public abstract class JavaUserConfigS extends NodeS implements JavaBeanBased
{

  public JavaUserConfigS(ProcessNode node)
  {
    super(node);
  }

  @Override
  public UserConfig getUserConfig()
  {
    return config().read("userConfig");
  }

  @Override
  public void setUserConfig(UserConfig userConfig)
  {
    config().write("userConfig", userConfig);    
  }

}
