package ch.veltavan.ivy.server.restricted;

import java.util.List;

import org.eclipse.core.runtime.Platform;

/**
 * No-user facing class. Contains the information inside which runtime environment the
 * Engine runs.
 */
public enum EngineMode
{
  /**
   * The engine runs for developers during development.
   */
  DEMO,

  /**
   * The engine server runs in maintenance mode.
   */
  MAINTENANCE,

  /**
   * The engine runs in standard edition.
   */
  STANDARD,

  /**
   * The engine runs in enterprise edition.
   */
  ENTERPRISE,

  /**
   * The application runs inside the Designer as embedded Engine
   */
  DESIGNER_EMBEDDED,
  
  /**
   * The application is about to be compiled / is being compiled<br>
   * <ul>
   * <li> in a Designer (built manually by developer)</li>
   * <li> in a CI Maven build (binaries build)</li>
   * </ul>
   */
  BUILD;

  public static class InvalidEngineModeException extends Exception
  {
    public InvalidEngineModeException(String message)
    {
      super(message);
    }
  }

  /**
   * Evaluated once at class initialization. A running Eclipse platform means the Designer;
   * otherwise the default is STANDARD.
   */
  private final static EngineMode DEFAULT = evaluateDefault();

  /**
   * One mode for the whole class loader. set() changes what every caller sees.
   */
  private static EngineMode mode = DEFAULT;

  /**
   * Test if current engine mode is given server mode.
   *
   * @param expectedServerMode expected mode
   * @return true is if expected mode, otherwise false
   */
  public static boolean is(EngineMode expectedServerMode)
  {
    // Compares identity, which is exact for enum constants. is(null) is true only after set(null).
    return mode == expectedServerMode;
  }

  private static EngineMode evaluateDefault()
  {
    if (Platform.isRunning())
    {
      return DESIGNER_EMBEDDED;
    }
    return STANDARD;
  }

  /**
   * Test if current engine mode is not the given server mode.
   *
   * @param expectedServerMode expected mode
   * @return true if not the expected mode, otherwise false
   */
  public static boolean isNot(EngineMode expectedServerMode)
  {
    return !is(expectedServerMode);
  }

  public static boolean isAnyOf(EngineMode... expectedServerModes)
  {
    // Empty arguments give false. A null element or a null array makes List.of throw
    // NullPointerException.
    return List.of(expectedServerModes).contains(mode);
  }

  /**
   * Tests if we are running in the raw server mode
   * 
   * @return true if engine is not running within designer
   */
  public static boolean isRawEngine()
  {
    // True for every mode except DESIGNER_EMBEDDED, including BUILD.
    return !isEmbeddedInDesigner();
  }

  /**
   * Test if current engine mode is Designer.
   *
   * @return true is mode is DESIGNER_EMBEDDED
   */
  public static boolean isEmbeddedInDesigner()
  {
    return is(EngineMode.DESIGNER_EMBEDDED);
  }

  /**
   * Sets current engine mode.
   *
   * @param currentMode
   */
  public static void set(EngineMode currentMode)
  {
    // Null is accepted. Afterwards no mode matches and current() returns null.
    mode = currentMode;
  }

  /**
   * Resets engine mode to default.
   */
  public static void reset()
  {
    // Goes back to the value computed at class initialization; the platform is not checked again.
    mode = DEFAULT;
  }

  public static void verifyIs(EngineMode expectedServerMode) throws InvalidEngineModeException
  {
    if (isNot(expectedServerMode))
    {
      // The message names both the expected and the actual mode, e.g. "Expected DEMO but is
      // STANDARD".
      throw new InvalidEngineModeException("Wrong server mode. Expected " + expectedServerMode + " but is " + mode);
    }
  }

  /**
   * Returns current engine mode.
   *
   * @return current mode
   */
  public static EngineMode current()
  {
    return mode;
  }
}
