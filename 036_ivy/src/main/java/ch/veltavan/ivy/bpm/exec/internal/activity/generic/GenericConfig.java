/*
 * Empty configuration record for generic activities; it carries no settings.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.generic;

public record GenericConfig() {
}
