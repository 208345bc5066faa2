/*
 * Keeps the frames of nested process executions on one request thread, in start order: a frame is
 * pushed when a process starts and popped when it ends, and the last frame is the one now running.
 * Callers find the calling process in the frame just below the top, and find embedded and parent
 * information in the top frame's executing element. The class has no locking of its own.
 */
package ch.veltavan.ivy.bpm.engine.internal.debug;

import ch.veltavan.ivy.bpm.engine.restricted.debug.IProcessStackFrame;
import ch.veltavan.ivy.bpm.engine.restricted.model.IEmbeddedProcess;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

class ProcessStack {

  /**
   * The first element is the bottom and the last is the top. Only ProcessStackFrame instances are
   * ever pushed, so the casts back from the interface type hold.
   */
  private final LinkedList<IProcessStackFrame> processStack = new LinkedList<>();

  /**
   * The bottom of the stack is the first process request that has been started.
   */
  ProcessStackFrame getBottom() {
    // LinkedList.getFirst throws NoSuchElementException on an empty stack; peek and pop behave the
    // same way.
    return (ProcessStackFrame) processStack.getFirst();
  }

  /**
   * {@link #peek()} returns the process currently being executed
   */
  ProcessStackFrame peek() {
    return (ProcessStackFrame)processStack.getLast();
  }

  ProcessStackFrame pop() {
    return (ProcessStackFrame)processStack.removeLast();
  }

  /** @return if the stack was empty before the push */
  boolean push(ProcessStackFrame frame) {
    // Emptiness is checked before adding, so only the first frame returns true; RequestThread uses
    // this to detect the root request.
    boolean isTop = isEmpty();
    processStack.addLast(frame);
    return isTop;
  }

  boolean isEmpty() {
    return processStack.isEmpty();
  }

  boolean hasOnlyOneStackframe() {
    if (processStack.size() == 1) {
      return true;
    }
    return false;
  }

  List<IProcessStackFrame> getFrames() {
    // The copy is a snapshot, so later pushes and pops do not show up in the returned list.
    return Collections.unmodifiableList(new ArrayList<>(processStack));
  }

  boolean isInsideCallProcess() {
    if (processStack.size() >= 2) {
      return true;
    }
    return false;
  }

  IProcess getLastestCallerProcess() {
    if (isInsideCallProcess()) {
      // Index size-2 is the frame directly below the top; for example, with three frames this
      // reads index 1.
      IProcessStackFrame callerFrame = processStack.get(processStack.size() - 2);
      return callerFrame.getExecutingProcessElement().getProcess();
    }
    return null;
  }

  boolean isInsideEmbeddedProcess() {
    return peek().getExecutingProcessElement().getProcess() instanceof IEmbeddedProcess;
  }

  IProcess getLatestParentProcess() {
    return peek().getExecutingProcessElement().getProcess().getParentProcess();
  }

}
