/*
 * Copies individual properties between Eclipse BPMN2 elements and ivy process model elements, in
 * both directions. Values are read from and written to a BpmExtension, which holds named
 * attributes and map entries. The description and name style use their own keys.
 * ProprietaryAttributs carries every other map entry as port inscriptions, so it removes those two
 * keys first. Label copies diagram bounds, and on import it re-wraps the label text to the
 * imported width.
 */
package ch.veltavan.ivy.bpmn2.ivy.util;

import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.components.wrap.ElementInfoAccess;
import ch.veltavan.ivy.process.acl.ProcessZ;
import ch.veltavan.ivy.process.acl.ZTextPortReader;
import ch.veltavan.ivy.process.acl.ZTextPortWriter;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Position;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.bpmn2.FlowElement;
import org.eclipse.bpmn2.di.BPMNLabel;

public interface Copy
{
  Predicate<String> NOT_BLANK = name -> StringUtils.isNotBlank(name);
  Predicate<Object> NOT_NULL = t -> t != null;

  /**
   * Hands the value to the target only when the condition accepts it, so a rejected value leaves
   * the target's current state untouched.
   */
  static <T> void copy(T value, Consumer<T> target, Predicate<T> condition)
  {
    if (condition.test(value))
    {
      target.accept(value);
    }
  }

  static void notBlank(String name, Consumer<String> target)
  {
    copy(name, target, NOT_BLANK);
  }

  class Description
  {
    private static final String DESC = "desc";

    public static void toIvy(FlowElement bpm, BaseElement ivy)
    {
      notBlank(new BpmExtension(bpm).getAttribute(DESC), desc ->
      {
        ivy.setDescription(desc);
      });
    }

    public static void toBpm(BaseElement ivy, FlowElement bpm)
    {
      notBlank(ivy.getDescription(), value ->
      {
        new BpmExtension(bpm).createAttribute(DESC, value);
      });
    }

  }

  class NameStyle
  {
    private static final String NAME_STYLE = "nameStyle";

    /**
     * Passes the ivy element's current name along with the style, so the name must already be
     * copied before this runs.
     */
    public static void toIvy(FlowElement bpm, BaseElement ivy)
    {
      notBlank(new BpmExtension(bpm).getMapEntries().get(NAME_STYLE), style ->
      {
        getXmlAccess(ivy).setNameAndStyle(ivy.getName(), style, getZFacade(ivy));
      });
    }

    private static ZFacade getZFacade(BaseElement ivy)
    {
      // Throws ClassCastException if the root process is not a ProcessZ.
      return ((ProcessZ) ivy.getRootProcess()).internal().getZFacade();
    }

    private static ElementInfoAccess getXmlAccess(BaseElement ivy)
    {
      return ivy.getLegacyAPI().getZObject().getField().getXMLAccessObject();
    }

    public static void toBpm(BaseElement ivy, FlowElement bpm)
    {
      notBlank(getXmlAccess(ivy).getNameStyle(), value ->
      {
        new BpmExtension(bpm).addMapEntry(NAME_STYLE, value);
      });
    }

  }

  class Label
  {
    public static void toIvy(BPMNLabel bpm, ch.veltavan.ivy.process.model.diagram.value.Label ivy)
    {
      if (bpm == null || bpm.getBounds() == null)
      {
        return;
      }

      // Only the top-left corner is applied to the ivy label. The width is used just to re-wrap
      // the text, and a width of zero or less keeps the text as it is.
      Bounds ivyBounds = BoundsConverter.toIvyBounds(bpm.getBounds());
      ivy.setTopLeftPosition(ivyBounds.getTopLeft());

      if (ivyBounds.getWidth() > 0)
      {
        String newText = new AutoLineBreaker(ivy.getText(), ivyBounds.getWidth()).fitToMaxLineLength();
        ivy.setText(newText);
      }
    }

    public static void toBpm(ch.veltavan.ivy.process.model.diagram.value.Label ivy, BPMNLabel bpm)
    {
      Position topLeftPosition = ivy.getTopLeftPosition();
      // Only x and y are set. Width and height are left at the defaults of the created bounds.
      org.eclipse.dd.dc.Bounds bounds = BpmFactory.DRAW.createBounds();
      bounds.setX(topLeftPosition.getX());
      bounds.setY(topLeftPosition.getY());
      bpm.setBounds(bounds);
    }
  }

  class ProprietaryAttributs
  {
    public static void toIvy(org.eclipse.bpmn2.BaseElement bpm, BaseElement ivy)
    {
      // The name style and description keys are removed because NameStyle and Description already
      // carry them.
      Map<String, String> attributes = new BpmExtension(bpm).getMapEntries();

      attributes.remove(NameStyle.NAME_STYLE);
      attributes.remove(Description.DESC);

      // An IllegalArgumentException from the writer is swallowed, so unmatched entries are ignored
      // and the copy goes on.
      try
      {
        ZTextPortWriter.forElement(ivy).setPortInscriptions(attributes);
      }
      catch (IllegalArgumentException ex)
      {
        // there are no ports that match these values
      }
    }

    public static void toBpm(BaseElement ivy, org.eclipse.bpmn2.BaseElement bpm)
    {
      Map<String, String> attributes = ZTextPortReader.forElement(ivy).getInscribedTextPorts();
      // The Aspects.XML entry is excluded from the exported map entries.
      attributes.remove(Aspects.XML);

      new BpmExtension(bpm).addMapEntries(attributes);
    }
  }

}
