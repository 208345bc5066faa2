/*
 * Stores the external program class name and the configuration string of a deprecated program user
 * interface element as string-literal aspects, and decodes them when they are read. Element
 * updates and out-declaration updates do nothing, and the class validator is built from the
 * project alone.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.DataWrapperProgramUserInterface;
import ch.veltavan.ivy.datawrapper.IProgramUserInterfaceInfo;
import ch.veltavan.ivy.datawrapper.validation.BeanConfigurationValidator;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.util.StringUtil;

/**
 * Interface to Program User Interface (PUI) specific information of a data wrapper.
 */
@Deprecated
public class ProgramUserInterfaceInfo extends ActionBaseInfo implements IProgramUserInterfaceInfo {

  public ProgramUserInterfaceInfo(DataWrapperProgramUserInterface dataWrapperProgramUserInterface) {
    super(dataWrapperProgramUserInterface);
  }

  @Override
  public String getConfiguration() {
    // The default is two quote characters, so an unset aspect is decoded by literal2String like a
    // stored value; both setters encode with string2Literal before storing.
    String config = getText(Aspects.BEAN_CONFIG, "\"\"");
    config = StringUtil.literal2String(config);
    return config;
  }

  @Override
  public String getExternalProgramClassName() {
    String className = getText(Aspects.OUTER_BEAN, "\"\"");
    className = StringUtil.literal2String(className);
    return className;
  }

  @Override
  public void setConfiguration(String configString) {
    configString = StringUtil.string2Literal(configString);
    setText(Aspects.BEAN_CONFIG, configString);
  }

  @Override
  public void setExternalProgramClassName(String className) {
    className = StringUtil.string2Literal(className);
    setText(Aspects.OUTER_BEAN, className);
  }

  @Override
  public void updateElement(IProcessConfigurator configurator) {
    // nothing to do
  }

  @Override
  public boolean updateOutDecl() {
    // The out declaration is not affected by PUI data
    return false;
  }

  @Override
  public IIvyClass<?> getType() {
    return super.getType();
  }

  @Override
  public BeanConfigurationValidator getClassValidator() {
    IIvyProject ivyProject = getIvyProject();
    // Only the project is passed to the validator, with no expected class, and a new validator is
    // built on every call.
    return new BeanConfigurationValidator(ivyProject);
  }

  @Override
  public boolean representsAspect(String aspect) {
    // Only the two aspects written by this class's setters are represented.
    if (Aspects.BEAN_CONFIG.equals(aspect) || Aspects.OUTER_BEAN.equals(aspect)) {
      return true;
    }
    return false;
  }

}
