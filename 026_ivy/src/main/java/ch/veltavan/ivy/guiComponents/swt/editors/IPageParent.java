/*
 * Callback through which a table editor marks its containing page dirty.
 */
package ch.veltavan.ivy.guiComponents.swt.editors;

public interface IPageParent
{
  void setDirty(boolean b);
}
