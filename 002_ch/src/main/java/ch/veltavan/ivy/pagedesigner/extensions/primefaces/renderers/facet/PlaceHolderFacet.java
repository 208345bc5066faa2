/*
 * Facet component that, when encoded, writes only an empty div whose id is the tag id given to the
 * constructor, and writes nothing when that tag id is null or empty. It is always rendered,
 * reports a null family, and its container client id is a random UUID until setId replaces it.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.facet;

import java.io.IOException;
import java.util.UUID;

import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

import org.apache.commons.lang3.StringUtils;

public class PlaceHolderFacet extends UIComponentBase
{
  private String fClientId;
  private String fTagId;
  
  public PlaceHolderFacet(String tagId)
  {
    super();
    this.fClientId = UUID.randomUUID().toString();
    this.fTagId = "";
    this.fTagId = tagId;
  }
  
  @Override
  public void encodeAll(FacesContext facesContext) throws IOException
  {
    encodePlaceholder(facesContext);
  }
  
  @Override
  public void setId(String id)
  {
    super.setId(id);
    this.fClientId = id;
  }
  
  @Override
  public String getFamily()
  {
    return null;
  }
  
  @Override
  public String getContainerClientId(FacesContext ctx)
  {
    return this.fClientId;
  }
  
  @Override
  public boolean isRendered()
  {
    return true;
  }
  
  private void encodePlaceholder(FacesContext context) throws IOException
  {
    // isNotEmpty is false for null, so new PlaceHolderFacet(null) produces no output.
    if(StringUtils.isNotEmpty(this.fTagId))
    {
      ResponseWriter writer = context.getResponseWriter();
      writer.startElement("div", null);
      writer.writeAttribute("id", fTagId, null);
      writer.endElement("div");
    }
  }
}
