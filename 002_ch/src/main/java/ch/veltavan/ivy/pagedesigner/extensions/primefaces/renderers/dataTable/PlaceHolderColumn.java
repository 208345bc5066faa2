/*
 * Column that is always rendered, has no renderer and encodes nothing; it only answers the header
 * and footer facet names with PlaceHolderFacet objects set from outside. Its container client id
 * is a random UUID until setId replaces it.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.dataTable;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.facet.PlaceHolderFacet;

import java.io.IOException;
import java.util.UUID;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.render.Renderer;

import org.primefaces.component.column.Column;

// Column that renders nothing itself and only provides placeholder header and footer facets
public class PlaceHolderColumn extends Column
{
  private String fClientId;
  private PlaceHolderFacet fHeaderFacet;
  private PlaceHolderFacet fFooterFacet;
  
  public PlaceHolderColumn()
  {
    super();
    this.fClientId = UUID.randomUUID().toString();
  }
  
  @Override
  public void setId(String id)
  {
    super.setId(id);
    this.fClientId = id;
  }
  
  public void setFacetHeader(PlaceHolderFacet facetHeader)
  {
    this.fHeaderFacet = facetHeader;
  }
  
  public void setFacetFooter(PlaceHolderFacet facetFooter)
  {
    this.fFooterFacet = facetFooter;
  }
  
  @Override
  public void encodeAll(FacesContext facesContext) throws IOException
  {
  }
  
  /**
   * Only the container client id is overridden here; getClientId keeps the inherited behaviour.
   */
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
  
  /**
   * Only the exact names header and footer are answered, from the two fields; each is null until
   * its setter runs, and any other name gives null.
   */
  @Override
  public UIComponent getFacet(String name)
  {
    if ("header".equals(name))
    {
      return this.fHeaderFacet;
    }
    
    if ("footer".equals(name))
    {
      return this.fFooterFacet;
    }
    
    return null;
  }
  
  /**
   * Returning null here means no renderer is looked up for this column.
   */
  @Override
  protected Renderer getRenderer(FacesContext context)
  {
    return null;
  }
}
