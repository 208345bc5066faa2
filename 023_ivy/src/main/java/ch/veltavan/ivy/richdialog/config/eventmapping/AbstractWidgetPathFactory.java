package ch.veltavan.ivy.richdialog.config.eventmapping;

import ch.veltavan.checking.InvalidFormatException;

import com.solvozo.base.application.ULCComponent;

/**
 * Provides methods to create IWidgetPath instances. There may only be one singleton instance. To get the
 * singleton instance the <code>getInstance()</code> method must be called.
 */
public abstract class AbstractWidgetPathFactory {
  /**
   * Stays null until setInstance is called. WidgetPath constructors read it through getInstance.
   */
  private static AbstractWidgetPathFactory sInstance = null;

  /**
   * Creates a new IWidgetPath from the given component.
   * 
   * @param component
   *          the {@link ULCComponent} of which the corresponding IWidgetPath instance should be
   *          build
   * @return new IWidgetPath instance
   * @throws InvalidFormatException
   * @throws WidgetPathException
   */
  public abstract IWidgetPath createWidgetPath(ULCComponent component) throws InvalidFormatException,
      WidgetPathException;

  /**
   * Parses the given path string and returns appropriate IWidgetPath instance
   * 
   * @param path
   *          the path string to parse
   * @return the parsed IWidgetPath
   * @throws InvalidFormatException 
   */
  public abstract IWidgetPath parseWidgetPath(String path) throws InvalidFormatException;
  
  /**
   * To be called once during factory initialization.
   * 
   * @param factory the factory instance
   */
  public static void setInstance(AbstractWidgetPathFactory factory) {
    // Only checked when assertions are enabled. Clearing with null is always allowed, but a
    // factory can be set only while none is set, so replacing one means clearing it first.
    assert factory == null || (factory != null && sInstance == null) : "This method must be called only once";
    sInstance = factory;
  }

  /**
   * Returns null before initialization. Parsing or creating a WidgetPath then fails with
   * NullPointerException.
   */
  public static AbstractWidgetPathFactory getInstance() {
    return sInstance;
  }
}
