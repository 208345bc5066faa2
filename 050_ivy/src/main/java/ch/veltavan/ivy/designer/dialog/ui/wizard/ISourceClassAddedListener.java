/*
 * Callback that receives the name of a chosen data class.
 */
package ch.veltavan.ivy.designer.dialog.ui.wizard;

public interface ISourceClassAddedListener
{
  void sourceClassAdded(String sourceClassFullName);
}
