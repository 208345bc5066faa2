/*
 * Keeps the chain of active process calls as a list of StackFrame objects whose last element is
 * the top frame. Push, pop and peek all work on the list's tail, and pop and peek throw
 * EmptyStackException on an empty stack. The peek...ReturnInput methods read the top frame's
 * caller to find where a returning or failing call continues.
 */
package ch.veltavan.ivy.bpm.engine.internal.core;

import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.error.BpmProcessElement;
import ch.veltavan.ivy.bpm.error.impl.BpmProcessElementImpl;
import ch.veltavan.ivy.bpm.error.BpmStackFrame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class CallStack implements Cloneable, Iterable<StackFrame> {

  private final LinkedList<StackFrame> stack;

  public CallStack() {
    this(new LinkedList<>());
  }

  /**
   * The given list is stored as is, not copied, so later changes the caller makes to it show up in
   * this stack.
   */
  public CallStack(LinkedList<StackFrame> frames) {
    this.stack = frames;
  }

  public boolean isEmpty() {
    return stack.isEmpty();
  }

  public int size() {
    return stack.size();
  }

  @Override
  public Iterator<StackFrame> iterator() {
    return stack.iterator();
  }

  public void push(StackFrame stackFrame) {
    stack.addLast(stackFrame);
  }

  public StackFrame pop() {
    checkEmptyStack();
    return stack.removeLast();
  }

  public StackFrame peek() {
    checkEmptyStack();
    return stack.getLast();
  }

  /**
   * Goes through peek, so it throws EmptyStackException when no call is active;
   * peekErrorReturnInput below works the same way but reads the caller's error inputs.
   */
  public ProcessElementInput peekCallReturnInput() {
    StackFrame topFrame = peek();
    ProcessElement caller = topFrame.getCaller();
    var callReturnInputs = caller.getCallReturnInputs();
    return callReturnInputs.getDefault();
  }

  public ProcessElementInput peekErrorReturnInput() {
    StackFrame topFrame = peek();
    ProcessElement caller = topFrame.getCaller();
    var errorInputs = caller.getErrorInputs();
    return errorInputs.getDefault();
  }

  private void checkEmptyStack() {
    if (isEmpty()) {
      throw new EmptyStackException();
    }
  }

  @Override
  public CallStack clone() {
    // The clone gets its own list, but addAll copies only references, so both stacks share the
    // same StackFrame objects.
    CallStack clone = new CallStack();
    clone.stack.addAll(this.stack);
    return clone;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("CallStack:");
    // Walks from tail to head so the top frame prints first: after pushing A and then B, the text
    // is "CallStack:", then " B", then " A", each on its own line.
    ListIterator<StackFrame> listIterator = stack.listIterator(stack.size());
    while (listIterator.hasPrevious()) {
      builder.append("\n ");
      builder.append(listIterator.previous());
    }
    return builder.toString();
  }

  public List<BpmStackFrame> toBpmStackFrameList() {
    if (isEmpty()) {
      return Collections.emptyList();
    }

    List<BpmStackFrame> callStackList = new ArrayList<>(size());
    // Unlike toString, this iteration runs from the head, so the outermost call comes first in the
    // returned list.
    for (StackFrame stackFrame : this) {
      ProcessElement caller = stackFrame.getCaller();
      BpmStackFrame frame = new BpmStackFrame(new BpmProcessElementImpl(caller));
      callStackList.add(frame);
    }
    return Collections.unmodifiableList(callStackList);
  }
}
