package ch.veltavan.ivy.richdialog.testframework;

import ch.veltavan.awtExt.LookAndFeelUtil;

import javax.swing.UIManager;

import junit.framework.Assert;

import org.junit.Before;

/**
 * Base of the tests that drive a rich dialog client which runs in the test's own virtual machine
 * against a remote engine. Before each test the client's look and feel is set: the one a suite
 * chose, else {@link #DEFAULT_LOOK_AND_FEEL}.
 */
@SuppressWarnings("deprecation")
public abstract class AbstractIvyJnlpRemoteServerTestCase extends Assert
{
  /** the look and feel of the client when no other is chosen */
  public static final LookAndFeelUtil.LookAndFeel DEFAULT_LOOK_AND_FEEL = LookAndFeelUtil.LookAndFeel.SYNTHETICA_WHITE_VISION;

  private static String sLookAndFeelClassname;

  /**
   * @param lookAndFeelClassname the class of the look and feel of the tests created next,
   *          <code>null</code> for the default
   */
  public static void setLookAndFeelClassname(String lookAndFeelClassname)
  {
    sLookAndFeelClassname = lookAndFeelClassname;
  }

  @Before
  public void setUpLookAndFeel() throws Exception
  {
    String classname = sLookAndFeelClassname != null ? sLookAndFeelClassname : DEFAULT_LOOK_AND_FEEL.getInfo().getClassName();
    UIManager.setLookAndFeel(classname);
  }
}
