/*
 * Callback interface that receives one ListChangedEvent for each reported list change.
 */
package ch.veltavan.ivy.scripting.objects.util;

public interface IListChangeListener
{
  void changed(ListChangedEvent e);
}
