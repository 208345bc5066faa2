package ch.veltavan.ivy.richdialog.widgets.components.customrenderers;

/**
 * Extend this interface in your (editor) component that you would like to update styles.
 *
 */
public interface IIvyStyleableCellEditor extends IIvyStyleableCellRenderer {
}
