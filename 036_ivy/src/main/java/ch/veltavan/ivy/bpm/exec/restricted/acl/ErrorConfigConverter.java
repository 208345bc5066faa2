/*
 * Copies the ignored flag and error code of a process-model exception config into an engine
 * ErrorConfig.
 */
package ch.veltavan.ivy.bpm.exec.restricted.acl;

import ch.veltavan.ivy.bpm.engine.restricted.background.ErrorConfig;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;

public class ErrorConfigConverter {

	public ErrorConfig convert(IgnoreableExceptionConfig exceptionConfig) {
		return new ErrorConfig(exceptionConfig.isIgnored(), exceptionConfig.getErrorCode());
	}

}
