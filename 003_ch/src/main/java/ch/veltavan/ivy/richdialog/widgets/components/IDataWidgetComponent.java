/*
 * Lets a widget turn automatic selection of its first entry on or off.
 */
package ch.veltavan.ivy.richdialog.widgets.components;

public interface IDataWidgetComponent
{

  public void setAutoSelectFirstEntry(boolean value);

  public boolean getAutoSelectFirstEntry();
}
