/*
 * Gives a drawer the net area, the component facade and the process root object.
 */
package ch.veltavan.ivy.designer.process.image;

import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZObject;

import java.awt.Rectangle;

public interface IDrawableProcess
{
  Rectangle getNetArea();

  ZFacade getFZFacade();

  ZObject getProcess();
}
