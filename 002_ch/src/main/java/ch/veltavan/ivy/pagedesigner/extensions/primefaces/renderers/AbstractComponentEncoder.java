/*
 * Renders a JSF component to an HTML string outside any servlet request. Each encoder builds its
 * own PFacesContext and installs a PRequestContext bound to it as the current PrimeFaces context.
 * A subclass's encode() writes through that context's response writer into its in-memory buffer,
 * and getSource reads the buffer back. The DOM hooks by default keep the converted element as the
 * children container and copy only element, text and CDATA children.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers;

import ch.veltavan.log.Logger;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.primefaces.context.PrimeRequestContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class AbstractComponentEncoder implements IComponentEncoder
{
  private static final Logger LOGGER = Logger.getLogger(AbstractComponentEncoder.class);
  /**
   * Field initializers run before the constructor body, so this context already exists when the
   * constructor binds the request context to it.
   */
  private final PFacesContext fFacesContext = PFacesContext.newInstance();
  private UIComponent fComponent;

  public AbstractComponentEncoder()
  {
    PrimeRequestContext.setCurrentInstance(new PRequestContext(fFacesContext), fFacesContext);
  }

  @Override
  public String getSource()
  {
    try
    {
      // The buffer is never cleared, so a second call appends new markup after the text of the
      // first.
      encode();
    }
    catch (IOException e1)
    {
      LOGGER.error("Encoding Primefaces component is failed", e1);
      // Callers get null rather than partial markup when encoding fails.
      return null;
    }
    return fFacesContext.getWriter().toString();
  }

  protected abstract void encode() throws IOException;

  public FacesContext getFacesContext()
  {
    return fFacesContext;
  }

  @Override
  public UIComponent getComponent()
  {
    return fComponent;
  }

  public void setComponent(UIComponent component)
  {
    fComponent = component;
  }

  @Override
  public Element getChildrenContainer(Element convertedElement)
  {
    return convertedElement;
  }

  @Override
  public boolean shouldCopy(Node child)
  {
    // Comments, processing instructions and every other node type are dropped.
    switch (child.getNodeType())
    {
    case Node.ELEMENT_NODE:
    case Node.TEXT_NODE:
    case Node.CDATA_SECTION_NODE:
      return true;
    default:
      return false;
    }
  }
}
