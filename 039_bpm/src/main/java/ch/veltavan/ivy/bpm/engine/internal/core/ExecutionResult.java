/*
 * Describes what follows after an ExecutionStep has run, and ExecutionStepCreator turns it into
 * follow-up steps. Each factory fills one kind of outcome and leaves the other fields at their
 * empty or null defaults. The outcomes are tokens placed at connector points, a call into a
 * process call target, a return to the caller after an interrupted call, or a background task to
 * start. Fields never change after construction, and empty() returns one shared instance.
 */
package ch.veltavan.ivy.bpm.engine.internal.core;

import ch.veltavan.ivy.bpm.engine.internal.background.BackgroundTask;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPoint;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementOutput;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ExecutionResult {

  private static final ExecutionResult EMTPY = new ExecutionResult();
  /**
   * Keys are element outputs or inputs; the map's iteration order decides which token
   * getFirstToken returns and in what order follow-up steps are created.
   */
  private final Map<ConnectorPoint<?>, ProcessToken> outputTokens;
  private final ProcessToken processToken;
  private final ProcessCallTarget callTarget;
  /**
   * Only proceedAtCaller can set this to true; ExecutionStepCreator then adds a continue-at-caller
   * step for the first token.
   */
  private final boolean callCallerAfterInterruption;
  private final BackgroundTask backgroundTask;

  /**
   * The default flow output must be a ProcessElementOutput; anything else throws
   * ClassCastException.
   */
  public static ExecutionResult proceedAtDefaultFlowOutput(ProcessElement processElement,
          ProcessToken processToken) {
    ProcessElementOutput defaultOut = processElement.getFlowOutputs().getDefault();
    return proceedAtOutput(defaultOut, processToken);
  }

  public static ExecutionResult proceedAtInput(ProcessElementInput input, ProcessToken processToken) {
    // The single key is an input, so ExecutionStepCreator starts exactly one execution directly at
    // that input instead of following sequence flows.
    return new ExecutionResult(Collections.singletonMap(input, processToken));
  }

  public static ExecutionResultBuilder builder() {
    return new ExecutionResultBuilder();
  }

  public static ExecutionResult proceedAtOutput(ProcessElementOutput elementOutput, ProcessToken processToken) {
    // The key is an output here, so one step is created later for each input connected to it.
    return new ExecutionResult(Collections.singletonMap(elementOutput, processToken));
  }

  public static ExecutionResult proceedAtCaller(ProcessToken processToken, boolean wasCallInterrupted) {
    return new ExecutionResult(processToken, wasCallInterrupted);
  }

  /**
   * No output tokens are set; the token is kept in processToken so that getFirstToken still
   * returns it for the call step.
   */
  public static ExecutionResult proceedAtCallTarget(ProcessCallTarget callTarget, ProcessToken processToken) {
    return new ExecutionResult(callTarget, processToken);
  }

  public static ExecutionResult startBackgroundOperation(BackgroundTask backgroundTask) {
    return new ExecutionResult(backgroundTask);
  }

  public static ExecutionResult empty() {
    return EMTPY;
  }

  private ExecutionResult() {
    this.outputTokens = Collections.emptyMap();
    this.callTarget = null;
    this.processToken = null;
    this.callCallerAfterInterruption = false;
    this.backgroundTask = null;
  }

  private ExecutionResult(ProcessToken processToken, boolean callCallerAfterInterruption) {
    this.outputTokens = Collections.emptyMap();
    this.callTarget = null;
    this.processToken = processToken;
    this.callCallerAfterInterruption = callCallerAfterInterruption;
    this.backgroundTask = null;
  }

  private ExecutionResult(ProcessCallTarget callTarget, ProcessToken processToken) {
    this.outputTokens = Collections.emptyMap();
    this.callTarget = callTarget;
    this.processToken = processToken;
    this.callCallerAfterInterruption = false;
    this.backgroundTask = null;
  }

  private ExecutionResult(Map<ConnectorPoint<?>, ProcessToken> outputTokens) {
    this.outputTokens = outputTokens;
    this.callTarget = null;
    this.processToken = null;
    this.callCallerAfterInterruption = false;
    this.backgroundTask = null;
  }

  private ExecutionResult(BackgroundTask backgroundTask) {
    this.outputTokens = Collections.emptyMap();
    this.callTarget = null;
    this.processToken = null;
    this.callCallerAfterInterruption = false;
    this.backgroundTask = backgroundTask;
  }

  Map<ConnectorPoint<?>, ProcessToken> getOutputTokens() {
    return outputTokens;
  }

  Object getFirstProcessData() {
    ProcessToken token = getFirstToken();
    if (token == null) {
      return null;
    }
    return token.getProcessData();
  }

  /**
   * When there are output tokens, the token of the first map entry is returned and processToken is
   * ignored. Otherwise processToken is returned, which is null for the empty and background-task
   * results, so callers must handle null.
   */
  ProcessToken getFirstToken() {
    if (outputTokens.isEmpty()) {
      return this.processToken;
    }
    ProcessToken token = outputTokens.values().iterator().next();
    if (token == null) {
      return null;
    }
    return token;
  }

  ProcessCallTarget getProcessCallTarget() {
    return callTarget;
  }

  public boolean callCallerAfterInterruption() {
    return callCallerAfterInterruption;
  }

  public BackgroundTask getBackgroundTask() {
    return backgroundTask;
  }

  public static class ExecutionResultBuilder {

    /**
     * LinkedHashMap keeps outputs in the order they were added; adding the same output twice
     * replaces its token but keeps its first position.
     */
    private final Map<ConnectorPoint<?>, ProcessToken> outputTokenMap = new LinkedHashMap<>();

    private ExecutionResultBuilder() {
    }

    public ExecutionResultBuilder addOutput(ProcessElementOutput processElementOutput, ProcessToken processToken) {
      outputTokenMap.put(processElementOutput, processToken);
      return this;
    }

    public ExecutionResult create() {
      // Copies the map so that outputs added after create do not change results already built, and
      // wraps the copy so it cannot be modified.
      return new ExecutionResult(Collections.unmodifiableMap(new LinkedHashMap<>(outputTokenMap)));
    }
  }

}
