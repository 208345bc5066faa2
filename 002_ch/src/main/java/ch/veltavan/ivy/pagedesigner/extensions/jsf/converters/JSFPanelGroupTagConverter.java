/*
 * Builds panelGroup previews by passing the host element and its JSFPanelGroupEncoder to
 * ContainerPrimefacesTagConverter, which does all of the conversion; this class adds no behaviour.
 */
package ch.veltavan.ivy.pagedesigner.extensions.jsf.converters;

import ch.veltavan.ivy.pagedesigner.extensions.jsf.renderers.JSFPanelGroupEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.converters.ContainerPrimefacesTagConverter;

import org.w3c.dom.Element;

/**
 * Create the tag converter for the JSFPanelGroup
 */
public class JSFPanelGroupTagConverter extends ContainerPrimefacesTagConverter {

  public JSFPanelGroupTagConverter(Element host, JSFPanelGroupEncoder componentEncoder) {
    super(host, componentEncoder);
  }
}
