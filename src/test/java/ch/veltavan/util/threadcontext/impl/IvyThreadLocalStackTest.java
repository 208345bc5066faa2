/*
 * Checks that pushing after a memento restore leaves the saved memento untouched.
 */
package ch.veltavan.util.threadcontext.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class IvyThreadLocalStackTest
{
  @Test
  void pushAfterRestoreLeavesMementoUnchanged()
  {
    var stack = new IvyThreadLocalStack<String>("testStack", false, new IvyThreadLocalDefaultFormatter());
    stack.push("outer");
    Object memento = stack.saveToMemento();
    stack.restoreFromMemento(memento);
    stack.push("inner");
    assertEquals("outer", stack.getFromMemento(memento));
    // Clears the thread-local so later tests on this thread start empty.
    stack.remove();
  }
}
