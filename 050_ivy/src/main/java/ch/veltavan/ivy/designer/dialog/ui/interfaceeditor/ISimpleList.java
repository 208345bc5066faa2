/*
 * Small ordered collection contract whose elements can be added, removed, counted, located and
 * repositioned.
 */
package ch.veltavan.ivy.designer.dialog.ui.interfaceeditor;

public interface ISimpleList<E> {
  public void add(E element);
  public void remove(E element);
  public int indexOf(Object element);
  public int size();
  public Object[] toArray();
  public void move(E element, int position);
}
