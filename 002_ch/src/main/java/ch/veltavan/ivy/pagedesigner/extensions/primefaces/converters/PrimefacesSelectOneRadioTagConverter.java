/*
 * Adds no behavior of its own: all conversion is inherited from
 * PrimefacesManyCheckboxTagConverter, and the constructor only passes host and encoder through.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.converters;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IComponentEncoder;

import org.w3c.dom.Element;

public class PrimefacesSelectOneRadioTagConverter extends PrimefacesManyCheckboxTagConverter {
  public PrimefacesSelectOneRadioTagConverter(Element host, IComponentEncoder componentEncoder) {
    super(host, componentEncoder);
  }
}
