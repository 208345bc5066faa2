/*
 * Computes a model value from the arguments it is given, and reports whether that value varies per
 * row or stays constant.
 */
package ch.veltavan.ivy.richdialog.widgets.components.models;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;

public interface IIvyScriptModelAdapter
{
  Object evaluateModelValue(Object... args) throws IvyScriptException;

  boolean isRowBased();
  
  boolean isConstant();
}
