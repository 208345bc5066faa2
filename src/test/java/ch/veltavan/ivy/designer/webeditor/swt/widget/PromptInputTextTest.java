/*
 * Tests a text field that shows a gray prompt when empty, and checks that real text is never taken
 * for the prompt or lost. Each test gets its own shell and field from createField. The shell is
 * disposed after each test.
 */
package ch.veltavan.ivy.designer.webeditor.swt.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Real text in a field with a gray prompt is kept as the user gave it. Needs an X display, e.g.
 * Xvfb: DISPLAY set.
 */
class PromptInputTextTest
{
  private Shell shell;
  private PromptInputText text;

  @BeforeEach
  void createField()
  {
    // An assumption in BeforeEach skips the test when there is no X display.
    assumeTrue(System.getenv("DISPLAY") != null, "no X display");
    shell = new Shell(Display.getDefault());
    text = new PromptInputText(shell, SWT.NONE);
  }

  @AfterEach
  void dispose()
  {
    if (shell != null)
    {
      shell.dispose();
    }
  }

  @Test
  void typedTextEndingLikeThePromptIsKept()
  {
    text.setPromptText("Search");
    text.setText("Quick");
    // Appends "Search" at offset 5, the end of "Quick", so the value ends with the prompt text.
    text.replaceTextRange(5, 0, "Search");

    assertEquals("QuickSearch", text.getText());
  }

  @Test
  void settingThePromptKeepsTheValue()
  {
    text.setText("#{data.name}");
    // The prompt is set after the value, which must stay.
    text.setPromptText("Set data binding");

    assertEquals("#{data.name}", text.getText());
  }

  @Test
  void insertOverLeftwardSelectionPutsCaretAfterInsertedText()
  {
    text.setText("abcdef");
    // Selects from 5 back to 2, which is "cde" with the caret at 2.
    text.setSelection(5, 2);
    text.insert("X");

    // X replaces "cde": "ab" + "X" + "f".
    assertEquals("abXf", text.getText());
    // The caret ends after the X: 2 + 1 = 3.
    assertEquals(3, text.getCaretOffset());
  }
}
