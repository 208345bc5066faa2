/*
 * Takes the target of a DOM event and inverts the checked flag of that element when its tag is
 * input and its type attribute is radio. Any other target is left unchanged.
 */
package ch.veltavan.ivy.designer.webeditor.editors.processors.change;

import ch.veltavan.ivy.designer.webeditor.editors.processors.IProcessor;

import org.w3c.dom.Element;
import org.w3c.dom.events.Event;
import org.w3c.dom.html.HTMLInputElement;

/**
 * Processor that toggles the checked state of a radio button
 */
public class ChangeProcessor implements IProcessor
{
  private Event fEventObject;

  public ChangeProcessor(Event eventObject)
  {
    fEventObject = eventObject;
  }

  @Override
  public void process()
  {
    // The target is cast to Element without a check, so a non-element target throws
    // ClassCastException.
    Element targetElement = (Element) fEventObject.getTarget();
    if(isRadioButton(targetElement))
    {
      HTMLInputElement inputElement = (HTMLInputElement)targetElement;
      inputElement.setChecked(!inputElement.getChecked());
    }
  }
  
  private boolean isRadioButton(Element targetElement)
  {
    // Both comparisons ignore case, so INPUT with type RADIO also matches.
    if("input".equalsIgnoreCase(targetElement.getTagName()) && "radio".equalsIgnoreCase(targetElement.getAttribute("type")))
    {
      return true;
    }
    return false;
  }
}
