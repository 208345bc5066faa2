/*
 * Field-less event record signalling a system-wide configuration reload.
 */
package ch.veltavan.ivy.configuration.event;

public record ReloadedSystemConfigEvent()
{
}
