/*
 * Detects whether the active Swing look and feel is the AlbeVan standard one by comparing its
 * runtime class name. Also creates that look and feel's tree cell renderer reflectively from its
 * class name.
 */
package ch.veltavan.ivy.ulc.client;

import com.solvozo.base.shared.logging.Level;
import com.solvozo.base.shared.logging.LogManager;
import com.solvozo.base.shared.logging.Logger;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

public final class AlbeVanLookAndFeelHelper {

  private static final Logger LOGGER = LogManager.getLogger(UIYTable.class.getName());

  private AlbeVanLookAndFeelHelper() {
  }

  public static boolean isAlbeVanLookAndFeelActive() {
    LookAndFeel lookAndFeel = UIManager.getLookAndFeel();
    // UIManager can report no look and feel, and that counts as inactive.
    if (lookAndFeel == null) {
      return false;
    }
    return lookAndFeel.getClass().getName().equals("ch.albevan.plaf.AlbeVanStandardLookAndFeel");
  }

  public static DefaultTreeCellRenderer createAlbeVanDefaultTreeCellRenderer() {
    // Stays null if the class is missing, cannot be instantiated or is not accessible. Each of
    // these failures is only logged, so callers must handle a null renderer.
    DefaultTreeCellRenderer result = null;
    Class<?> clazz;
    try {
      clazz = Class.forName("ch.albevan.plaf.TreeCellRenderer");
      result = (DefaultTreeCellRenderer) clazz.newInstance();
    }
    catch (InstantiationException ex) {
      LOGGER.log(Level.SEVERE, "Cannot creat instance for LookAndFeel", ex);
    }
    catch (IllegalAccessException ex) {
      LOGGER.log(Level.SEVERE, "Cannot creat instance for LookAndFeel", ex);
    }
    catch (ClassNotFoundException ex) {
      LOGGER.log(Level.SEVERE, "Cannot creat instance for LookAndFeel", ex);
    }
    return result;
  }
}
