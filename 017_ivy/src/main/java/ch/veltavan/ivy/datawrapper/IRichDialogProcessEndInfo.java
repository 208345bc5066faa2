/*
 * Marker type for rich dialog process end elements; it adds no members.
 */
package ch.veltavan.ivy.datawrapper;

public interface IRichDialogProcessEndInfo extends IElementInfo
{

}
