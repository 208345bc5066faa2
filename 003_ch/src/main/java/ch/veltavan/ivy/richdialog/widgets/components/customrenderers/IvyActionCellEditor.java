package ch.veltavan.ivy.richdialog.widgets.components.customrenderers;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * CellEditors that are intended for usage as an action-column in a ULCTable
 * must register itself as a {@link IActionListener} and take care for
 * some special implementation details. Therefore the {@link IvyActionCellEditor
 * marker annotation} is used.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
public @interface IvyActionCellEditor {

}
