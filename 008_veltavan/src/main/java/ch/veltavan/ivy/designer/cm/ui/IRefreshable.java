/*
 * Callback contract for reloading a view entirely or for one item.
 */
package ch.veltavan.ivy.designer.cm.ui;

public interface IRefreshable<T>
{
  void refresh();
  void refresh(T data);
}
