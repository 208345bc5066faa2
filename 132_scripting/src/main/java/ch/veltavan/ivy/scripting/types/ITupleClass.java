package ch.veltavan.ivy.scripting.types;

import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.objects.util.MetaType;

/**
 * Interface for a tuple class. A tuple class is bound to a instance of {@link MetaType.MetaTypeTuple} and provides
 * addional informations about the tuple members.
 * 
 */
public interface ITupleClass extends IIvyClass<Tuple>
{

  /**
   * Returns the {@link MetaType.MetaTypeTuple} of the current tuple class.
   * 
   * @return meta type
   */
  MetaType.MetaTypeTuple getTupleType();

  /**
   * Returns the type class of the tuple member.
   * 
   * @param index number of the member
   * @return ivy class
   * @throws IndexOutOfBoundsException if index is below 0 or greater than {@link #getMemberCount()}
   */
  IIvyClass<?> getMemberType(int index) throws IndexOutOfBoundsException;

  /**
   * Returns the number of members in the tuple.
   * 
   * @return count of tuple members
   */
  int getMemberCount();

  /**
   * Returns the name for the tuple member with the specified index.
   * 
   * @param index member number
   * @return name of the tuple member
   * @throws IndexOutOfBoundsException if index is below 0 or greater than {@link #getMemberCount()}
   */
  String getMemberName(int index) throws IndexOutOfBoundsException;

  /**
   * Returns the index for the tuple member with the specified name.
   * 
   * @param name name of the tuple member
   * @return index of the tuple member. A negative value will be returned when no entry exists.
   */
  int getMemberIndex(String name);
}
