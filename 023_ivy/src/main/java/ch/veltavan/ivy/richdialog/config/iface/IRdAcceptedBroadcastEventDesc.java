/*
 * Event description type that adds a natural ordering among its own instances.
 */
package ch.veltavan.ivy.richdialog.config.iface;

public interface IRdAcceptedBroadcastEventDesc extends IRdEventDesc,
    Comparable<IRdAcceptedBroadcastEventDesc>
{
}
