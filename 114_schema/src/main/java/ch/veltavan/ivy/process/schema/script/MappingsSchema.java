package ch.veltavan.ivy.process.schema.script;

import java.util.LinkedHashMap;

/**
 * Maps attribute keys to their associated values in a defined manner.
 */
public class MappingsSchema extends LinkedHashMap<String, String>
{}
