/*
 * Builds form previews by passing the host element and its JSFFormEncoder to
 * ContainerPrimefacesTagConverter, which does all of the conversion; nothing is added here.
 */
package ch.veltavan.ivy.pagedesigner.extensions.jsf.converters;

import ch.veltavan.ivy.pagedesigner.extensions.jsf.renderers.JSFFormEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.converters.ContainerPrimefacesTagConverter;

import org.w3c.dom.Element;

/**
 * Create the tag converter for the JSFForm
 */
public class JSFFormTagConverter extends ContainerPrimefacesTagConverter {

  public JSFFormTagConverter(Element host, JSFFormEncoder componentEncoder) {
    super(host, componentEncoder);
  }
}
