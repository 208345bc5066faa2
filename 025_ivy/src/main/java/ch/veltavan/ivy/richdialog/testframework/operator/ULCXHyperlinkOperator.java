/*
 * Locates a SwingX JXHyperlink by its exact text and clicks it during a UI test. The constructor
 * hands the base operator a chooser built here, so finding the component is left to the base
 * class. activateLink then acts on the found source component inside a command run through the
 * shared TestContext, rather than touching it directly from the calling code.
 */
package ch.veltavan.ivy.richdialog.testframework.operator;

import com.solvozo.testframework.TestCommand;
import com.solvozo.testframework.TestContext;
import com.solvozo.testframework.operator.AWTContainerOperator;
import com.solvozo.testframework.operator.IComponentChooser;
import com.solvozo.testframework.operator.ULCComponentOperator;

import java.awt.Component;

import org.jdesktop.swingx.JXHyperlink;

public class ULCXHyperlinkOperator extends ULCComponentOperator {

  /**
   * Constructor.
   * 
   * @param container Container to search component in.
   * @param text Component text.
   */
  public ULCXHyperlinkOperator(AWTContainerOperator container, String text) {
    super(container, createHyperlinkComponentChooser(text));
  }

  /**
   * Clicks the linked button.
   */
  public void activateLink() {
    TestContext.getInstance().runVoidCommand(new TestCommand() {
      @Override
      protected void proceed() throws Throwable {
        // The cast holds because the chooser given to the constructor accepts only JXHyperlink
        // components.
        JXHyperlink hyperlink = (JXHyperlink)getJemmyOperator().getSource();
        hyperlink.setClicked(true);
      }
    });
  }

  private static IComponentChooser createHyperlinkComponentChooser(final String text) {
    return new IComponentChooser() {
      @Override
      public boolean checkComponent(Component component) {
        if (component instanceof JXHyperlink) {
          JXHyperlink hyperlink = (JXHyperlink)component;
          // The comparison is called on the expected text, so a link whose own text is null simply
          // does not match.
          return text.equals(hyperlink.getText());
        }
        return false;
      }

      @Override
      public String getDescription() {
        return "JXHyperlink";
      }
    };
  }
}
