/*
 * Date-time leaf value whose edited text is parsed by constructing a DateTime from it. verifyValue
 * tries the same construction, so any text the constructor rejects fails verification. When such
 * text is applied, the failure becomes a DebugException carrying the parser's message.
 */
package ch.veltavan.ivy.designer.engine.ui.debug.processdata;

import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.objects.DateTime;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;

@SuppressWarnings("restriction")
class ProcessDataDateTimeValue extends ProcessDataValue {

  ProcessDataDateTimeValue(ProcessDataVariable _variable, Object _processData) {
    super(_variable, _processData);
  }

  @Override
  protected Object createNewInstance(IIvyScriptEngine scriptEngine, String expression)
          throws DebugException {
    try {
      return new DateTime(expression);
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
      // The built object is discarded; only whether construction throws matters.
      new DateTime(expression);
    } catch (Exception ex) {
      return false;
    }
    return true;
  }
}
