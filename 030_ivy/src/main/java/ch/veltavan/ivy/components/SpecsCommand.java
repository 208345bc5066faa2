package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.exception.SpecsRuntimeException;

/**
 * Basisklasse aller Kommandos. Standardmaessig ist ein Kommando nicht
 * undo-bar.
 */
public abstract class SpecsCommand
{
  public abstract void execute() throws SpecsRuntimeException;

  public boolean isUndoable()
  {
    return false;
  }

  public void undo() throws SpecsRuntimeException
  {
    throw new SpecsRuntimeException("Command is not undoable");
  }
}
