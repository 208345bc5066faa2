/*
 * Finds a SwingX JXTaskPane by its exact title and lets a UI test toggle it or read its icon.
 * Matching is done by a chooser created here and passed to the base operator. Both actions run as
 * commands through the shared TestContext and read the found source component inside the command.
 * toggleCollapsedState flips whatever state the pane has at that moment, so two calls restore the
 * starting state.
 */
package ch.veltavan.ivy.richdialog.testframework.operator;

import com.solvozo.testframework.TestCommand;
import com.solvozo.testframework.TestContext;
import com.solvozo.testframework.operator.AWTContainerOperator;
import com.solvozo.testframework.operator.IComponentChooser;
import com.solvozo.testframework.operator.ULCComponentOperator;

import java.awt.Component;

import javax.swing.Icon;

import org.jdesktop.swingx.JXTaskPane;

public class ULCXTaskPaneOperator extends ULCComponentOperator {

  /**
   * Constructor.
   * 
   * @param container Container to search component in.
   * @param title Task pane title.
   */
  public ULCXTaskPaneOperator(AWTContainerOperator container, String title) {
    super(container, createTaskPaneComponentChooser(title));
  }

  /**
   * Collapses or expands the task pane depending on its current state.
   */
  public void toggleCollapsedState() {
    TestContext.getInstance().runVoidCommand(new TestCommand() {
      @Override
      protected void proceed() throws Throwable {
        JXTaskPane taskPane = (JXTaskPane)getJemmyOperator().getSource();
        // The current state is read and inverted in the same command, so a collapsed pane is
        // expanded and an expanded one collapsed.
        taskPane.setCollapsed(!taskPane.isCollapsed());
      }
    });
  }
  
  /**
   * @return The task pane's icon. 
   */
  public Icon getIcon() {
    // The icon is read inside the command and passed out with setResult; the object that comes
    // back is cast to Icon here.
    return (Icon) TestContext.getInstance().runObjectCommand(new TestCommand() {
      @Override
      protected void proceed() throws Throwable {
        JXTaskPane taskPane = (JXTaskPane)getJemmyOperator().getSource();
        setResult(taskPane.getIcon());
      }
    });
  }

  private static IComponentChooser createTaskPaneComponentChooser(final String title) {
    return new IComponentChooser() {
      @Override
      public boolean checkComponent(Component component) {
        if (component instanceof JXTaskPane) {
          JXTaskPane taskPane = (JXTaskPane)component;
          // The title must be equal, case included, and a pane whose title is null does not match.
          return title.equals(taskPane.getTitle());
        }
        return false;
      }

      @Override
      public String getDescription() {
        return "JXTaskPane";
      }
    };
  }

}
