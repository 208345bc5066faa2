package ch.veltavan.swt.wizard;

import ch.veltavan.validation.IValidator;

/**
 * What a page that asks for the name of a new element shows and how it validates the name.
 *
 * @param title the title of the page
 * @param label the label of the input field
 * @param description the description of the page
 * @param validator validates the name entered
 * @param initialValue the name the input field starts with
 */
public record PageSettings(String title, String label, String description, IValidator validator, String initialValue)
{
}
