/*
 * When a focus event lands on an input or textarea element, removes focus from it in the graphical
 * editor and clears the editor's selection. Focus on any other element, or on a target that is not
 * an Element, does nothing.
 */
package ch.veltavan.ivy.designer.webeditor.editors.processors.change;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;
import ch.veltavan.ivy.designer.webeditor.editors.processors.IProcessor;

import netscape.javascript.JSObject;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventTarget;

public class FocusInProcessor implements IProcessor
{
  private Event fEventObject;
  private GEController fGEController;

  public FocusInProcessor(Event eventObject, GEController geController)
  {
    fEventObject = eventObject;
    fGEController = geController;
  }
  
  @Override
  public void process()
  {
    EventTarget target = fEventObject.getTarget();
    if(target instanceof Element)
    {
      Element element = (Element) target;
      // Lower-casing lets tag names such as INPUT and input take the same branch.
      String tagName = StringUtils.lowerCase(element.getTagName());
      switch (tagName)
      {
      // There is no break here, so input falls through and shares the textarea handling.
      case "input":
        
      case "textarea":
        // Assumes the DOM element is also a JSObject, which the helper needs in order to blur it.
        JSObjectOperator.blurElementOnGE((JSObject) target);
        fGEController.clearSelection();
        break;

      default:
        break;
      }
    }
  }
}
