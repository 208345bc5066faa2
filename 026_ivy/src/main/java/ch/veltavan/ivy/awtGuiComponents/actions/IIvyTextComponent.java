/*
 * Abstracts a text component whose text can be set, inserted into, read or partly selected, and
 * which can take focus.
 */
package ch.veltavan.ivy.awtGuiComponents.actions;

import java.awt.Window;

public interface IIvyTextComponent
{
  public void setText(String p_NewText);
  
  public void insertText(String insertText);
  
  public void requestFocus();
  
  public Window getOwnerWindow();
  
  public String getSelectedText();
  
  public String getText();   
}
