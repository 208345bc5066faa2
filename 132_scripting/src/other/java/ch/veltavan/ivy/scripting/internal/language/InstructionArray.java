package ch.veltavan.ivy.scripting.internal.language;

import java.util.List;

/**
 * Abstract base form for instructions that are composed from an array of child elements.
 *
 */
abstract class InstructionArray extends Instruction
{

  /**
   * The elements of the array. Empty if there are no elements.
   */
  public final Instruction[] elements;


  /**
   * Creates a new instance of this command.
   * @param _elements the elements
   * @param start  see base class
   * @param end  see base class
   */
  InstructionArray(Instruction[] _elements, int start, int end)
  {
    // A null array throws NullPointerException in the loop below, even when assertions are off.
    // The null check on each element only runs when assertions are enabled.
    super(start, end);
    for (Instruction instruction : _elements)
      assert instruction != null : "Instruction must not be null";
    // The array is stored as given, not copied, so later changes by the caller show through in
    // elements.
    elements = _elements;
  }

  /**
   * A zero-length array has no slots to change, so all element-less instructions share this one
   * instance.
   */
  private final static Instruction[] EMPTY_ARRAY = new Instruction[0];

  /** Creates a new instance of this command without elements. */
  InstructionArray(int start, int end)
  {
    super(start, end);
    elements = EMPTY_ARRAY;
  }


  InstructionArray(List<Instruction> _argList, int start, int end)
  {
    // Copies the list into a new array of exactly its size. A null entry trips the assertion in
    // the array constructor.
    this(_argList.toArray(new Instruction[_argList.size()]), start, end);
  }

}
