/*
 * Third-party program element whose class name is derived from an initialization aspect that can
 * be configured and is "bean" unless another is given.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.datawrapper.DataWrapperUtils;

public class ThirdPartyPiInfo extends PiInfo
{
	private String fBeanAspect;

	
	public ThirdPartyPiInfo(DataWrapperNode<?> dataWrapper) {
		this(dataWrapper, "bean");
		
	}
	
	public ThirdPartyPiInfo(DataWrapperNode<?> dataWrapper, String beanAspect) {
		super(dataWrapper);
		this.fBeanAspect = beanAspect;
	}

	@Override
	public String getExternalProgramClassName() {
		return DataWrapperUtils.getExternalProgramClassNameFromIoInitializeAspect(getZObject(), fBeanAspect);
	}
	
	/**
	 * Does nothing, so the class name is always derived from the bean aspect.
	 */
	@Override
	@SuppressWarnings("unused")
	public void setExternalProgramClassName(String className) {
  }


}
