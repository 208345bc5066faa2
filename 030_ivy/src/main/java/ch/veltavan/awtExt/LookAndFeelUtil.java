package ch.veltavan.awtExt;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * The look and feels the Swing user interfaces are shown in.
 */
public final class LookAndFeelUtil
{
  private LookAndFeelUtil()
  {
  }

  public enum LookAndFeel
  {
    SYNTHETICA_WHITE_VISION("Synthetica White Vision", "de.javasoft.plaf.synthetica.SyntheticaWhiteVisionLookAndFeel");

    private final UIManager.LookAndFeelInfo info;

    private LookAndFeel(String name, String className)
    {
      this.info = new UIManager.LookAndFeelInfo(name, className);
    }

    /**
     * @return the name and the class name of the look and feel
     */
    public UIManager.LookAndFeelInfo getInfo()
    {
      return info;
    }
  }

  /**
   * Sets the look and feel of Swing.
   *
   * @throws UnsupportedLookAndFeelException if the look and feel can not be used on this platform
   * @throws ReflectiveOperationException if its class can not be loaded or created
   */
  public static void setLF(LookAndFeel lookAndFeel) throws UnsupportedLookAndFeelException, ReflectiveOperationException
  {
    UIManager.setLookAndFeel(lookAndFeel.getInfo().getClassName());
  }
}
