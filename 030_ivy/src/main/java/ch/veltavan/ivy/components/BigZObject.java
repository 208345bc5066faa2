/*
 * The permanent object type that big and collection classes create; it adds no state of its own.
 */
package ch.veltavan.ivy.components;

public class BigZObject extends PermanentZObject {
  private static final long serialVersionUID = -6330009133313559641L;

  BigZObject(PermanentZObject supernode, ZField f) {
    super(supernode, f);
  }

}
