package ch.veltavan.ivy.richdialog.widgets.components.models;

/**
 * How a cell's editable flag is set. Only ActionEventProvider also forwards action events.
 */
public enum CellEditability {
    /** value of editable depends on the settings input */
    Evaluate,
    /** set editable explicitly to true */
    Editable,
    /** set editable explicitly to false */
    NonEditable,
    /** sets editable to true. If component is a ITableCellEditor, propagate actionEvents to the table. */
    ActionEventProvider
}
