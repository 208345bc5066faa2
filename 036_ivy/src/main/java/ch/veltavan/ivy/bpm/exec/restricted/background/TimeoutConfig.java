package ch.veltavan.ivy.bpm.exec.restricted.background;

import ch.veltavan.ivy.bpm.engine.restricted.background.ErrorConfig;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

/**
 * @param expression the expression to resolve to a valid {@link Timeout}, in seconds
 * @param error the error configuration passed on to the resulting timeout
 */
public record TimeoutConfig(IvyScriptCode expression, ErrorConfig error) {

}
