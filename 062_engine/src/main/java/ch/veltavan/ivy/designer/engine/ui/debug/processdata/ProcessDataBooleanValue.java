/*
 * Boolean leaf value in the process data debug view. Edits are always allowed and are parsed with
 * Boolean.valueOf, so only "true" in any letter case becomes true and any other text, including
 * empty text, becomes false.
 */
package ch.veltavan.ivy.designer.engine.ui.debug.processdata;

import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

@SuppressWarnings("restriction")
class ProcessDataBooleanValue extends ProcessDataValue {

  ProcessDataBooleanValue(ProcessDataVariable _variable, Object _processData) {
    super(_variable, _processData);
  }

  @Override
  protected Object createNewInstance(IIvyScriptEngine scriptEngine, String expression) {
    return Boolean.valueOf(expression);
  }

  @Override
  protected boolean supportsValueModification() {
    return true;
  }

  /**
   * Accepts every string, since createNewInstance turns any text into a Boolean without failing.
   */
  @Override
  protected boolean verifyValue(IIvyScriptEngine scriptEngine, String expression) {
    return true;
  }
}
