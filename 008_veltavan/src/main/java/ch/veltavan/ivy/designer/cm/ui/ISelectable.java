/*
 * Callback contract for making a view select the given entity.
 */
package ch.veltavan.ivy.designer.cm.ui;

public interface ISelectable<T>
{
  void select(T entity);
}
