package ch.veltavan.ivy.richdialog.exec.panel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field to be used as a embedded rich dialog panel.
 *
 */
@Target(value=ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface EmbeddedRichDialog
{
	/**
	 * The panel class to embed; runtime retention lets it be read by reflection.
	 */
	Class<? extends IRichDialogPanel> value();
}
