/*
 * Collects the process data received on each input of one join element until every flow input has
 * delivered, then is cleared for the next round.
 */
package ch.veltavan.ivy.bpm.exec.internal.gateway.join;

import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;

import java.util.HashMap;
import java.util.Map;

class JoinContext {

  private final Map<InputName, Object> inputs = new HashMap<>();
  private final IProcessElement processElement;

  JoinContext(IProcessElement processElement) {
    this.processElement = processElement;
  }

  void addInput(InputName inputName, Object processData) {
    // A second arrival on the same input replaces the earlier data rather than counting twice.
    inputs.put(inputName, processData);
  }

  boolean allReached() {
    if (inputs.size() == processElement.getFlowInputNames().size()) {
      return true;
    }
    return false;
  }

  Map<InputName, Object> getAllInputs() {
    return inputs;
  }

  void reset() {
    inputs.clear();
  }
}
