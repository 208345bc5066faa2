/*
 * Callback interface that receives one TreeChangedEvent for each reported change to a tree node.
 */
package ch.veltavan.ivy.scripting.objects.util;

public interface ITreeChangeListener
{
  void changed(TreeChangedEvent event);
}
