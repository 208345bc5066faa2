/*
 * Reports whether JavaFX can be used by honouring the javafx.disabled system property and then
 * trying to load the Platform class, and sets the platform's implicit-exit flag, logging a warning
 * instead of failing when the class is missing at runtime.
 */
package ch.veltavan.ivy.designer.webeditor;

import ch.veltavan.ivy.designer.webeditor.editors.WebEditor;
import ch.veltavan.log.Logger;

import javafx.application.Platform;

/**
 * Utility class to interact with JavaFX (optional Eclipse jfx feature)
 */
@SuppressWarnings("restriction")
public class JavaFx
{
  private static final Logger LOGGER = Logger.getLogger(JavaFx.class);

  public static boolean isSupported()
  {
    // Only a value of "true", in any letter case, disables JavaFX here; an unset property defaults
    // to "false".
    if (Boolean.parseBoolean(System.getProperty("javafx.disabled", Boolean.FALSE.toString())))
    {
      return false;
    }

    try
    {
      loadPlatform();
      return true;
    }
    catch (ClassNotFoundException ex)
    {
      return false;
    }
  }

  private static Class<?> loadPlatform() throws ClassNotFoundException
  {
    // Loads through the WebEditor class loader, so the result reflects what that bundle can see.
    return WebEditor.class.getClassLoader().loadClass("javafx.application.Platform");
  }

  public static void setImplicitExit(boolean implicitExit)
  {
    try
    {
      Platform.setImplicitExit(implicitExit);
    }
    catch (NoClassDefFoundError er)
    {
      LOGGER.warn("Failed to configure JFX platform (jfx may not be installed)", er);
    }
  }

}
