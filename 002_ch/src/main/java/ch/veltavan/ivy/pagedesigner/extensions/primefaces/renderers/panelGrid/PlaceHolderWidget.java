/*
 * A component with no family that writes an empty div carrying a given id, or nothing when that id
 * is empty. Both encodeAll and encodeBegin go to the same private method, so the div is the
 * widget's only output.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.panelGrid;

import java.io.IOException;

import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

import org.apache.commons.lang3.StringUtils;

public class PlaceHolderWidget extends UIComponentBase
{
  /**
   * Empty by default, so a widget made with the no-argument constructor writes nothing.
   */
  private String fTagId = "";
  public PlaceHolderWidget()
  {
  }
  

  public PlaceHolderWidget(String tagId)
  {
    fTagId = tagId;
  }
  
  @Override
  public String getFamily()
  {
    return null;
  }

  /**
   * Overriding encodeAll skips the usual child and encodeEnd passes, so only the single div is
   * written.
   */
  @Override
  public void encodeAll(FacesContext context) throws IOException
  {
    encodePlaceholder(context);
  }

  @Override
  public void encodeBegin(FacesContext context) throws IOException
  {

    encodePlaceholder(context);
  }

  private void encodePlaceholder(FacesContext context) throws IOException
  {
    // Rejects both null and "", e.g. new PlaceHolderWidget(null) writes no element.
    if (StringUtils.isNotEmpty(fTagId))
    {
      ResponseWriter writer = context.getResponseWriter();
  
      writer.startElement("div", null);
      writer.writeAttribute("id", fTagId, null);
      writer.endElement("div");
    }
  }
}
