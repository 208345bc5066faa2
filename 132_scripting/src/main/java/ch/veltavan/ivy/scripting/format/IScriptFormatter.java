package ch.veltavan.ivy.scripting.format;

import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

/**
 * Interface that defines the formatter of a particular {@link FormatConfig}. 
 * The formatter will use the passed {@link IIvyScriptContext} and {@link IIvyScriptEngine} to format values with a script format type.
 * The {@link IIvyScriptEngine} can be used to evaluate expressions. The {@link IIvyScriptContext} will be used by the expressions.
 */
public interface IScriptFormatter extends IFormatter
{
  /**
   * Sets up or changes the context used for script formatting. If the formatter does not implement scripting formats,
   * this method can do nothing.
   * 
   * @param scriptContext The {@link IIvyScriptContext} used for scripting
   * @param scriptEngine The {@link IIvyScriptEngine} used for evaluation
   */
  void setup(IIvyScriptContext scriptContext, IIvyScriptEngine scriptEngine);
}
