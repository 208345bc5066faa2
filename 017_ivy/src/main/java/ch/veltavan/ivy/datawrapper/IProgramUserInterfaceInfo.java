package ch.veltavan.ivy.datawrapper;

/**
 * Provides access to general pu configuration information.
 * <p>
 * This is the central interface for all Program user interface elements and their needs
 * concerning the contained information that is not mapped by the action table
 * or the simple name information.
 * </p>
 */
public interface IProgramUserInterfaceInfo extends IProgrammableElementInfo
{

}
