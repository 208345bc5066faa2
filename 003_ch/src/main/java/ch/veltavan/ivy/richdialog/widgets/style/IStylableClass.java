package ch.veltavan.ivy.richdialog.widgets.style;

/**
 * Marks a class that styles are defined for: a widget class or a part of a widget, such as the
 * cells of a table.
 */
public interface IStylableClass
{
}
