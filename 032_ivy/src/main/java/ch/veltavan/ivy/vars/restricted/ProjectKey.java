/*
 * Immutable key, name and line triple, with record value equality.
 */
package ch.veltavan.ivy.vars.restricted;

public record ProjectKey(String key, String name, int line) {}
