/*
 * Defines step conditions: each subclass decides, from the debug context of the element about to
 * execute, whether a step should stop there. RequestThread creates one per step command and tests
 * it before each element while stepping. Processes and elements are compared with equals, and the
 * "next element" variants never match the element the step started from, so a step always moves
 * forward.
 */
package ch.veltavan.ivy.bpm.engine.internal.debug;

import ch.veltavan.ivy.bpm.engine.restricted.model.IProcess;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;

abstract class RunUntil {

  abstract boolean matches(DebugContext debugContext);

  static RunUntil nextProcessElement() {
    return new NextProcessElement();
  }

  static RunUntil anyProcessElementInProcess(IProcess process) {
    return new AnyProcessElementInSameProcess(process);
  }

  static RunUntil nextProcessElementInSameProcess(IProcessElement processElement) {
    return new NextProcessElementInSameProcess(processElement);
  }

  static RunUntil nextProcessElementInSameOrParentProcess(IProcessElement processElement) {
    return new NextProcessElementInSameOrParentProcess(processElement);
  }

  static RunUntil nextProcessElementInSameOrCallingProcess(IProcessElement processElement,
          IProcess callingProcess) {
    return new NextProcessElementInSameOrCallingProcess(processElement, callingProcess);
  }

  private static class NextProcessElement extends RunUntil {
    @Override
    boolean matches(DebugContext debugContext) {
      // This always matches, so the step stops at the very next element in any process.
      return true;
    }
  }

  private static class AnyProcessElementInSameProcess extends RunUntil {
    private final IProcess process;

    private AnyProcessElementInSameProcess(IProcess process) {
      this.process = process;
    }

    @Override
    boolean matches(DebugContext debugContext) {
      IProcess currentProcess = debugContext.getProcessElement().getProcess();
      // Any element of the target process matches, including the first one reached; step return
      // uses this to land in the caller or parent.
      return currentProcess.equals(process);
    }
  }

  private static class NextProcessElementInSameProcess extends RunUntil {

    private final IProcessElement processElement;

    private NextProcessElementInSameProcess(IProcessElement processElement) {
      this.processElement = processElement;
    }

    @Override
    boolean matches(DebugContext debugContext) {
      IProcessElement currentProcessElement = debugContext.getProcessElement();
      IProcess currentProcess = currentProcessElement.getProcess();
      IProcess process = processElement.getProcess();
      // For example, stepping from element A in process P stops at the next element B of P.
      // Elements of other processes are run through, and if a loop reaches A again, execution
      // keeps going.
      if (currentProcess.equals(process) && !currentProcessElement.equals(processElement)) {
        return true;
      }
      return false;
    }

  }

  private static class NextProcessElementInSameOrParentProcess extends RunUntil {

    private final IProcessElement processElement;

    private NextProcessElementInSameOrParentProcess(IProcessElement processElement) {
      this.processElement = processElement;
    }

    @Override
    boolean matches(DebugContext debugContext) {
      IProcess process = processElement.getProcess();
      // This is the process enclosing the starting element's process, so leaving an embedded
      // process stops at the next element of the enclosing one.
      IProcess parentProcess = process.getParentProcess();
      IProcessElement currentProcessElement = debugContext.getProcessElement();
      IProcess currentProcess = currentProcessElement.getProcess();
      if (currentProcess.equals(process) || currentProcess.equals(parentProcess)) {
        if (!currentProcessElement.equals(processElement)) {
          return true;
        }
      }
      return false;
    }

  }

  private static class NextProcessElementInSameOrCallingProcess extends RunUntil {

    private final IProcessElement processElement;
    /**
     * This is the caller at the time the step began; elements of any deeper called process do not
     * match.
     */
    private final IProcess callingProcess;

    private NextProcessElementInSameOrCallingProcess(IProcessElement processElement,
            IProcess callingProcess) {
      this.processElement = processElement;
      this.callingProcess = callingProcess;
    }

    @Override
    boolean matches(DebugContext debugContext) {
      IProcess process = processElement.getProcess();
      IProcessElement currentProcessElement = debugContext.getProcessElement();
      IProcess currentProcess = currentProcessElement.getProcess();
      // Both the starting process and the caller count, so the step stops either at the next
      // element here or back in the caller once this process returns.
      if (currentProcess.equals(process) || currentProcess.equals(callingProcess)) {
        if (!currentProcessElement.equals(processElement)) {
          return true;
        }
      }
      return false;
    }

  }

}
