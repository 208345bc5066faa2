/*
 * Holds the engine's run mode in one static field that starts as STANDARD. set replaces the mode
 * and reset restores STANDARD. is, isNot, isAnyOf, verifyIs and current all read that same field.
 */
package ch.veltavan.ivy.server.restricted;

import java.util.List;

/**
 * Stores information about the run mode of the Axon.ivy Engine.
 */
public enum EngineMode {
  DEMO, MAINTENANCE, STANDARD, ENTERPRISE, @Deprecated(forRemoval = true, since = "14.0")
  DESIGNER_EMBEDDED;

  private final static EngineMode DEFAULT = STANDARD;
  private static EngineMode mode = DEFAULT;

  /**
   * Check if the specified engine mode is set.
   *
   * @param expectedEngineMode the expected engine mode
   * @return true if the engine mode matches
   */
  public static boolean is(EngineMode expectedEngineMode) {
    return mode == expectedEngineMode;
  }

  public static boolean isNot(EngineMode expectedEngineMode) {
    return !is(expectedEngineMode);
  }

  public static boolean isAnyOf(EngineMode... expectedEngineModes) {
    // With no arguments the list is empty and the result is false.
    return List.of(expectedEngineModes).contains(mode);
  }

  /**
   * Returns true whatever the mode is, just as isEmbeddedInDesigner always returns false.
   */
  @Deprecated(forRemoval = true, since = "14.0")
  public static boolean isRawEngine() {
    return true;
  }

  @Deprecated(forRemoval = true, since = "14.0")
  public static boolean isEmbeddedInDesigner() {
    return false;
  }

  public static void set(EngineMode currentMode) {
    mode = currentMode;
  }

  public static void reset() {
    mode = DEFAULT;
  }

  public static void verifyIs(EngineMode expectedEngineMode) throws InvalidEngineModeException {
    // For example, verifyIs(ENTERPRISE) in the default mode throws with "Wrong server mode.
    // Expected ENTERPRISE but is STANDARD".
    if (isNot(expectedEngineMode)) {
      throw new InvalidEngineModeException("Wrong server mode. Expected " + expectedEngineMode
              + " but is " + mode);
    }
  }

  public static EngineMode current() {
    return mode;
  }

  public static class InvalidEngineModeException extends Exception {
    public InvalidEngineModeException(String message) {
      super(message);
    }
  }
}
