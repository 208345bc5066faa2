/*
 * Deprecated wrapper for a third-party user interface element. Its configuration is stored in
 * BEAN_CONFIG as a string literal: setConfiguration encodes it with string2Literal and
 * getConfiguration decodes it with literal2String, so callers handle plain text. The program class
 * is taken from the "outBean" initialization aspect and can't be set.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.DataWrapperThirdPartyProgramUserInterface;
import ch.veltavan.ivy.datawrapper.DataWrapperUtils;
import ch.veltavan.ivy.datawrapper.IProgramUserInterfaceInfo;
import ch.veltavan.ivy.datawrapper.validation.BeanConfigurationValidator;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.util.StringUtil;

@Deprecated
public class ThirdPartyProgramUserInterfaceInfo extends ActionBaseInfo implements IProgramUserInterfaceInfo
{

	public ThirdPartyProgramUserInterfaceInfo(DataWrapperThirdPartyProgramUserInterface dataWrapperProgramUserInterface)
  {
		super(dataWrapperProgramUserInterface);
	}

	@Override
	public String getConfiguration() {
		// With no stored value, the default quoted empty literal is the value that gets decoded.
		String config = getText(Aspects.BEAN_CONFIG, "\"\"");
		config = StringUtil.literal2String(config);
		return config;
	}

	@Override
	public String getExternalProgramClassName() {
		return DataWrapperUtils.getExternalProgramClassNameFromIoInitializeAspect(getZObject(), "outBean");
	}

	@Override
	public void setConfiguration(String configString) {
		configString = StringUtil.string2Literal(configString);
		setText(Aspects.BEAN_CONFIG, configString);
	}

	/**
	 * Ignored, so getExternalProgramClassName always derives the class from "outBean".
	 */
	@Override
	@SuppressWarnings("unused")
	public void setExternalProgramClassName(String className) {
  }

	@Override
	public void updateElement(IProcessConfigurator configurator) {
	}

	@Override
	public boolean updateOutDecl() {
		return false;
	}

	@Override
	public IIvyClass<?> getType() {
		return super.getType();
	}

	@Override
	public BeanConfigurationValidator getClassValidator() {
		// Builds a new validator for the element's project on every call.
		IIvyProject ivyProject = this.getIvyProject();
		return new BeanConfigurationValidator(ivyProject);
	}

	@Override
	public boolean representsAspect(String aspect) {
		return Aspects.BEAN_CONFIG.equals(aspect);
	}
}
