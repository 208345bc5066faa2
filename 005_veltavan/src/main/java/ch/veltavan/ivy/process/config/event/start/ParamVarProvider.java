/*
 * Interface with one method returning a Variable; implementations decide how that Variable is
 * produced.
 */
package ch.veltavan.ivy.process.config.event.start;

import ch.veltavan.ivy.scripting.util.Variable;

public interface ParamVarProvider {

  Variable getParamVariable();
}
