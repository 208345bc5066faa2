package ch.veltavan.ivy.scripting.objects.jsf.el;

import ch.veltavan.api.PublicAPI;

/**
 * Marker interface for automatically initializable data objects.
 */
@PublicAPI
public interface AutoInitializable {

}
