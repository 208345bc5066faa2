package ch.veltavan.ivy.process.schema.script;

/**
 *
 * @param key the key
 * @param value the value
 */
public record MappingSchema(String key, String value)
{}
