/*
 * Marks a ZClass as a text port and otherwise behaves as ZClass.
 */
package ch.veltavan.ivy.components;

public class TextPortZClass extends ZClass
{
  TextPortZClass()
  {
  }

  @Override
  public boolean isTextPort()
  {
    return true;
  }
}
