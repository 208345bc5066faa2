package ch.veltavan.ivy.process.schema.start;

import ch.veltavan.ivy.process.schema.script.Macro;

/**
 *
 *
 * @param name the name of the custom field
 * @param value the value of the custom field
 */
public record CustomStartFieldSchema(String name, @Macro String value)
{}
