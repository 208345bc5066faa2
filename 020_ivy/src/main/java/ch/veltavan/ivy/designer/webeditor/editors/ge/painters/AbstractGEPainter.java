/*
 * Base for the graphical editor's paint listeners. paintControl skips all painting while the
 * GEController reports loading and otherwise delegates to the subclass's onPaintControl. It also
 * offers two checks that subclasses apply to DOM nodes taken from the controller's web engine.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.painters;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;

import java.util.Objects;

import netscape.javascript.JSObject;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class AbstractGEPainter implements PaintListener
{
  private GEController fGEController;
  public AbstractGEPainter(GEController geController)
  {
    fGEController = geController;
  }

  @Override
  public void paintControl(PaintEvent paintEvent)
  {
    if (fGEController.isLoading())
    {
      return;
    }

    onPaintControl(paintEvent);
  }

  protected abstract void onPaintControl(PaintEvent e);

  /**
   * True only for a DOM Node whose owner document equals the document currently loaded in the
   * controller's web engine; anything that is not a Node gives false.
   */
  protected boolean belongsCurrentDocument(JSObject node)
  {
    if (node instanceof Node)
    {
      Document documentOfElement = ((Node) node).getOwnerDocument();
      return Objects.equals(fGEController.getWebEngine().getDocument(),
          documentOfElement);
    }
    return false;
  }

  /**
   * Elements count, except an element tagged TEXT whose text content is whitespace only (empty
   * text counts as whitespace here); non-elements give false.
   */
  protected boolean isElement(JSObject jsObject)
  {
    if (jsObject instanceof Element)
    {
      Element element = (Element)jsObject;
      if ("TEXT".equals(element.getTagName()))
      {
        return !StringUtils.isWhitespace(element.getTextContent());
      }
      return true;
    }
    return false;
  }
}
