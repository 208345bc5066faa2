/*
 * Stores each thread's stack as an ArrayList inside a wrapped IvyThreadLocal, with the top as the
 * last element. The wrapped instance carries the name and logging flag and formats the whole stack
 * through an IvyThreadLocalStackFormatter, while the formatter field formats single entries.
 * Mementos are copies of the list, so later pushes and pops on the thread do not alter a saved
 * memento, and restoring does not share the memento's list.
 */
package ch.veltavan.util.threadcontext.impl;

import ch.veltavan.util.threadcontext.IIvyThreadLocalFormatter;
import ch.veltavan.util.threadcontext.IIvyThreadLocalStack;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.List;

public class IvyThreadLocalStack<T> implements IIvyThreadLocalStack<T>
{

  private final IvyThreadLocal<List<T>> implementation;
  private final IIvyThreadLocalFormatter formatter;

  public IvyThreadLocalStack(String variableName, boolean isContextLoggingEnabled,
          IIvyThreadLocalFormatter formatter) {
    this.formatter = formatter;
    this.implementation = new IvyThreadLocal<>(variableName, isContextLoggingEnabled,
            new IvyThreadLocalStackFormatter(formatter));
  }

  @Override
  public T push(T value) {
    List<T> stack = implementation.get();
    T oldValue;
    // The list is created lazily on the first push; later pushes change it in place without
    // calling set again.
    if (stack == null) {
      stack = new ArrayList<T>();
      oldValue = null;
      implementation.set(stack);
    }
    else if (stack.isEmpty()) {
      oldValue = null;
    }
    else {
      oldValue = stack.get(stack.size() - 1);
    }
    stack.add(value);

    return oldValue;
  }

  @Override
  public T get() {
    return peek();
  }

  @Override
  public T getFirst() {
    List<T> stack = implementation.get();
    if (stack != null && !stack.isEmpty()) {
      return stack.get(0);
    }
    return null;
  }

  @Override
  public T set(T value) {
    // Replaces the whole stack: reset drops the list, then push starts a new one, so set returns
    // null, not the old top.
    reset();
    return push(value);
  }

  @Override
  public T pop() {
    List<T> stack = implementation.get();
    if (stack != null && !stack.isEmpty()) {
      return stack.remove(stack.size() - 1);
    }
    
    // Unlike peek, which returns null, popping an empty or absent stack throws.
    throw new EmptyStackException();
    
  }

  @Override
  public T peek() {
    List<T> stack = implementation.get();
    if (stack != null && !stack.isEmpty()) {
      return stack.get(stack.size() - 1);
    }
    return null;
  }

  @Override
  public String getName() {
    return implementation.getName();
  }

  @Override
  public boolean isContextLoggingEnabled() {
    return implementation.isContextLoggingEnabled();
  }

  @Override
  public T reset() {
    // Returns only the old top entry, although the whole list is cleared.
    T oldValue = get();
    implementation.reset();
    return oldValue;
  }

  @Override
  public void dumpMemento(StringBuilder builder, Object memento) {
    implementation.dumpMemento(builder, memento);
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder(200);
    dumpMemento(builder, saveToMemento());
    return builder.toString();
  }

  @SuppressWarnings("unchecked")
  @Override
  public void restoreFromMemento(Object memento) {
    // Copies the memento list so the restored stack can change without affecting the memento.
    implementation.restoreFromMemento(memento == null ? null : new ArrayList<T>((List<T>) memento));
  }

  @Override
  public Object saveToMemento() {
    List<T> stack = implementation.get();
    if (stack == null) {
      return null;
    }
    return new ArrayList<T>(stack);
  }

  @Override
  public void remove() {
    implementation.remove();
  }

  @SuppressWarnings("unchecked")
  @Override
  public T getFromMemento(Object memento) {
    List<T> mem = (List<T>) memento;
    if (mem == null || mem.isEmpty()) {
      return null;
    }
    else {
      return mem.get(mem.size() - 1);
    }
  }

  @Override
  public void formatValue(StringBuilder builder, boolean withDetails) {
    // With details the whole stack is printed, top first, through the stack formatter; without
    // them only the top entry is printed. For example, the stack [a, b] gives b<a with details and
    // b without.
    if (withDetails) {
      implementation.formatValue(builder, withDetails);
    }
    else {
      formatValue(builder, get());
    }
  }

  private void formatValue(StringBuilder builder, Object value) {
    formatter.format(value, builder);
  }

  @Override
  public void formatValueFromMemento(StringBuilder builder, boolean withDetails, Object memento) {
    if (withDetails) {
      implementation.formatValueFromMemento(builder, withDetails, memento);
    }
    else {
      // Mirrors getFromMemento: a null or empty list formats as null.
      List<?> stack = (List<?>) memento;
      Object value;
      if (stack == null || stack.isEmpty()) {
        value = null;
      }
      else {
        value = stack.get(stack.size() - 1);
      }
      formatValue(builder, value);
    }
  }

  @Override
  public boolean isEmpty() {
    List<T> stack = implementation.get();
    return stack == null || stack.isEmpty();
  }

}
