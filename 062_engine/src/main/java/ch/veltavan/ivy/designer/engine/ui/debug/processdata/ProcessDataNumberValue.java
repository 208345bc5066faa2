/*
 * Number leaf value whose edits are evaluated by the IvyScript engine. The entered text is wrapped
 * in quotes and converted with toNumber in a fresh script context.
 */
package ch.veltavan.ivy.designer.engine.ui.debug.processdata;

import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;

@SuppressWarnings("restriction")
class ProcessDataNumberValue extends ProcessDataValue {

  ProcessDataNumberValue(ProcessDataVariable _variable, Object _processData) {
    super(_variable, _processData);
  }

  @Override
  protected Object createNewInstance(IIvyScriptEngine scriptEngine, String expression)
          throws DebugException {
    try {
      // For the input 42 the script run is "42".toNumber(). Any exception from evaluation becomes
      // a DebugException with its message.
      return scriptEngine.execute("\"" + expression + "\".toNumber()",
              IvyScriptContextFactory.createIvyScriptContext());
    } catch (Exception ex) {
      throw new DebugException(new Status(IStatus.ERROR,
              "ch.veltavan.ivy.designer.engine.ui", 5012, ex.getMessage(), ex));
    }
  }
  
  @Override
  protected boolean supportsValueModification() {
    return true;
  }

  @Override
  protected boolean verifyValue(IIvyScriptEngine scriptEngine, String expression) {
    try {
      // Verification runs the same script and discards the result; a throw means the text is
      // rejected.
      scriptEngine.execute("\"" + expression + "\".toNumber()",
              IvyScriptContextFactory.createIvyScriptContext());
    } catch (Exception ex) {
      return false;
    }
    return true;
  }
}
