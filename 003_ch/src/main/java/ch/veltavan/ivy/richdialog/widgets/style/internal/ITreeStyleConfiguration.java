/*
 * Adds nothing beyond the row colors and fonts of IListStyleConfiguration.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal;

public interface ITreeStyleConfiguration extends IListStyleConfiguration
{

}
