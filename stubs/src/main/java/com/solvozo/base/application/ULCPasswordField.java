// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

/** A text field that hides what is typed. */
public class ULCPasswordField extends ULCTextField
{
  private static final long serialVersionUID = 1L;

  private char echoChar = '*';

  public ULCPasswordField()
  {
  }

  public ULCPasswordField(int columns)
  {
    super(columns);
  }

  public ULCPasswordField(String text)
  {
    super(text);
  }

  public ULCPasswordField(String text, int columns)
  {
    super(text);
    setColumns(columns);
  }

  public void setEchoChar(char echoChar) { this.echoChar = echoChar; setStateUI("echoChar", echoChar); }
}
