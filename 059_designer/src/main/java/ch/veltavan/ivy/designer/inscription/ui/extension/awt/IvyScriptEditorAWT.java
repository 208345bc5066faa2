package ch.veltavan.ivy.designer.inscription.ui.extension.awt;

import ch.veltavan.ivy.process.extension.IIvyScriptEditor;

import javax.swing.JComponent;
import javax.swing.JTextArea;

/**
 * Script editor that a Swing (AWT) process extension editor puts into its panel: a plain text
 * area holding the IvyScript text.
 */
public class IvyScriptEditorAWT implements IIvyScriptEditor
{
  private final JTextArea textArea = new JTextArea();

  @Override
  public JComponent getComponent()
  {
    return textArea;
  }

  @Override
  public String getText()
  {
    return textArea.getText();
  }

  @Override
  public void setText(String text)
  {
    textArea.setText(text);
  }
}
