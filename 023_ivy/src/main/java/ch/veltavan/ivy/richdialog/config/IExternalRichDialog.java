/*
 * Marker type for externally defined rich dialogs; it adds no members.
 */
package ch.veltavan.ivy.richdialog.config;

public interface IExternalRichDialog extends IRichDialog {

}
