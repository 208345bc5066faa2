/*
 * Service contract for a holder that is started and stopped and reports whether it is running.
 */
package ch.veltavan.ivy.webservice.process.restricted;

import ch.veltavan.ivy.service.restricted.IService;

public interface IWebServiceProcessBeanHolder extends IService {

	@Override
	public void start();
	
	@Override
	public void stop();

  public boolean isRunning();
}
