// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

/** A swing component that belongs to a client component. */
public interface IComponentTemplate
{
  UIComponent getUIComponent();
}
