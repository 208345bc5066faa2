package ch.veltavan.ivy.richdialog.widgets.components;

import ch.veltavan.ivy.richdialog.widgets.style.IStylableClass;

/**
 * Stylable class for the cells of a table.
 */
public final class RTableCell implements IStylableClass
{
  // Forbid instantiation
  private RTableCell() { };
}
