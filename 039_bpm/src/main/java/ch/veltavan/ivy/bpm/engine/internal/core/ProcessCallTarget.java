/*
 * Pairs a BPM engine with the input where a called process starts; both values are fixed at
 * construction and returned unchanged by the getters.
 */
package ch.veltavan.ivy.bpm.engine.internal.core;

import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;

public class ProcessCallTarget {

  private final IBpmEngine engine;
  private final ProcessElementInput callStartInput;

  public ProcessCallTarget(IBpmEngine engine, ProcessElementInput callStartInput) {
    this.engine = engine;
    this.callStartInput = callStartInput;
  }

  public ProcessElementInput getCallStartInput() {
    return callStartInput;
  }

  public IBpmEngine getBpmEngine() {
    return engine;
  }
}
