/*
 * A last-in-first-out stack of StackFrame objects kept in a LinkedList whose last element is the
 * top. push appends, while pop and peek read that last element and throw EmptyStackException when
 * the stack is empty. The two peek helpers take the caller element of the top frame and return its
 * default call-return or error input. clone and toBpmStackFrameList copy the frames, bottom first,
 * into a new stack or into an unmodifiable list of BpmStackFrame.
 */
package ch.veltavan.ivy.bpm.engine.internal.core;

import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPoints;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.bpm.error.BpmStackFrame;
import ch.veltavan.ivy.bpm.error.impl.BpmProcessElementImpl;
import ch.veltavan.ivy.bpm.error.impl.BpmStackFrameImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class CallStack implements Cloneable, Iterable<StackFrame>
{
  private final LinkedList<StackFrame> stack;

  public CallStack()
  {
    this(new LinkedList<>());
  }
  
  /**
   * The given list is kept as is, not copied, so anyone still holding it sees later pushes and
   * pops and can change the stack.
   */
  public CallStack(LinkedList<StackFrame> frames)
  {
    this.stack = frames;
  }
  
  public boolean isEmpty()
  {
    return stack.isEmpty();
  }
  
  public int size()
  {
    return stack.size();
  }
  
  @Override
  public Iterator<StackFrame> iterator()
  {
    // Iterates from the bottom (first pushed) to the top, the reverse of the order toString
    // prints.
    return stack.iterator();
  }

  public void push(StackFrame item) 
  {
    stack.addLast(item);
  }

  public StackFrame pop() 
  {
    checkEmptyStack();
    return stack.removeLast();
  }

  public StackFrame peek() 
  {
    checkEmptyStack();
    return stack.getLast();
  }
  
  /**
   * Throws EmptyStackException when no frame exists, because peek checks first; otherwise returns
   * the default call-return input of the element that made the top call.
   */
  public ProcessElementInput peekCallReturnInput()
  {
    StackFrame topFrame = peek();
    ProcessElement caller = topFrame.getCaller();
    ConnectorPoints<ProcessElementInput, InputName> callReturnInputs = caller.getCallReturnInputs();
    return callReturnInputs.getDefault();
  }
  
  public ProcessElementInput peekErrorReturnInput()
  {
    StackFrame topFrame = peek();
    ProcessElement caller = topFrame.getCaller();
    ConnectorPoints<ProcessElementInput, InputName> errorInputs = caller.getErrorInputs();
    return errorInputs.getDefault();
  }

  private void checkEmptyStack() 
  {
    if (isEmpty()) 
    {
      throw new EmptyStackException();
    }
  }

  @Override
  public CallStack clone()
  {
    // A shallow copy: both stacks share the same StackFrame objects but can be pushed and popped
    // independently.
    CallStack clone = new CallStack();
    clone.stack.addAll(stack);
    return clone;
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("CallStack:");
    // The iterator starts past the last element, so walking backwards prints the top first; frames
    // pushed as A then B print as B, then A.
    ListIterator<StackFrame> listIterator = stack.listIterator(stack.size());
    while (listIterator.hasPrevious())
    {
      builder.append("\n ");
      builder.append(listIterator.previous());
    }
    return builder.toString();
  }

  public List<BpmStackFrame> toBpmStackFrameList()
  {
    if (isEmpty())
    {
      // The empty case returns the shared immutable empty list without allocating.
      return Collections.emptyList();
    }

    List<BpmStackFrame> callStackList = new ArrayList<>(size());
    
    // Index 0 of the result is the oldest frame, since iteration starts at the bottom.
    for (StackFrame stackFrame : this)
    {
      ProcessElement caller = stackFrame.getCaller();
      BpmStackFrame frame = new BpmStackFrameImpl(new BpmProcessElementImpl(caller));
      callStackList.add(frame);
    }

    return Collections.unmodifiableList(callStackList);
  }
}
