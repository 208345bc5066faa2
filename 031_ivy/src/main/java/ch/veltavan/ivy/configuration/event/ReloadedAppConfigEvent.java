/*
 * Immutable event value holding the app whose configuration was reloaded.
 */
package ch.veltavan.ivy.configuration.event;

public record ReloadedAppConfigEvent(String app)
{
}
