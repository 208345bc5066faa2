/*
 * Exposes a wrapped event bean as a service and redeclares start, stop, isRunning and
 * getDescription so implementers must supply them.
 */
package ch.veltavan.ivy.process.intermediateevent;

import ch.veltavan.ivy.service.restricted.IService;

public interface IProcessIntermediateEventBeanHolder
	extends IProcessIntermediateEventBean, IService {
	IProcessIntermediateEventBean getEventBean();
	
	@Override
	void start();
	
	@Override
	void stop();
	
	@Override
	boolean isRunning();
	
	@Override
	String getDescription();
}
