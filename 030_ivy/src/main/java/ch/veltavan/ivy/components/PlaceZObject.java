/*
 * Permanent object created for place and resource pool classes, with no added behaviour.
 */
package ch.veltavan.ivy.components;

public class PlaceZObject extends PermanentZObject
{
  private static final long serialVersionUID = 3857046377586211818L;

  PlaceZObject(PermanentZObject supernode, ZField f)
  {
    super(supernode, f);
  }
}
