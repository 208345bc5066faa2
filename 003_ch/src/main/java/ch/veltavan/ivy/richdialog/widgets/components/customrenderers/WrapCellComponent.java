package ch.veltavan.ivy.richdialog.widgets.components.customrenderers;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation indicates, that the annotated ITableCellRenderer or ITableCellEditor should be wrapped in a generic wrapper.
 * It has no effect on IIvyStyleableCellRenderer or IIvyStyleableCellEditor implementations.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WrapCellComponent {
}
