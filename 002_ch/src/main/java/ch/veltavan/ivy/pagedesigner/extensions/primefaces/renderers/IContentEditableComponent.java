/*
 * Lets a component report whether its rendered markup is editable in place.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers;

public interface IContentEditableComponent
{
  String ATTR_CONTENT_EDITABLE = "contenteditable";

  boolean isContentEditable();
}
