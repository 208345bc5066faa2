/*
 * Package-private JSON shape of one entry in the deprecated process start list.
 */
package ch.veltavan.ivy.workflow.rest.processstart;

import java.net.URI;

@SuppressWarnings("unused")
record ProcessStartBean(long id, String name, String description, String activatorName, URI fullRequestPath)
{
}
