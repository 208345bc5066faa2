package ch.veltavan.ivy.search.restricted;

import ch.veltavan.ivy.search.restricted.indexed.IIndexedObject;

import java.util.Comparator;

/**
 * Simple comparator to compare indexed objects by their namespace
 * 
 */
public class NamespaceComparator implements Comparator<IIndexedObject>
{
 /**
  * Compares the given indexed objects by their namespace
  * alphabetically.
  * 
  * @see Comparator#compare(Object, Object)
  */
 @Override
 public int compare(IIndexedObject o1, IIndexedObject o2)
 {
   // Orders by String.compareTo, which is case-sensitive. A null namespace on either object throws
   // NullPointerException.
   return o1.getNamespace().compareTo(o2.getNamespace());
 }
}
