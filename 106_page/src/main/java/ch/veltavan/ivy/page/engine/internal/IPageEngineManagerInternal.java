/*
 * Extends the public page engine manager with what its engines need internally: the servlet
 * context, a temporary working directory, and a callback for reporting service state changes.
 */
package ch.veltavan.ivy.page.engine.internal;

import ch.veltavan.ivy.page.engine.IPageEngineManager;
import ch.veltavan.ivy.service.restricted.IService;
import ch.veltavan.ivy.service.restricted.ServiceState;

import java.nio.file.Path;

import javax.servlet.ServletContext;

public interface IPageEngineManagerInternal extends IPageEngineManager {

	ServletContext getIvyServletServletContext();

	Path getTemporaryDirectory();

	void changeServiceState(IService service, ServiceState currentState, ServiceState newState);
}
