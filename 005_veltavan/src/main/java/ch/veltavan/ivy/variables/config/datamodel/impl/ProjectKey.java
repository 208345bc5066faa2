/*
 * Holds a key, a name and a line number for one configuration key.
 */
package ch.veltavan.ivy.variables.config.datamodel.impl;

public record ProjectKey(String key, String name, int line)
{}
