// Stand-in for a community add-on of the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.valnevo.ulc.community.ulcswingx.client;

import org.jdesktop.swingx.JXHyperlink;

import com.solvozo.base.client.UIButton;

/** Client half of a hyperlink. */
public class UIXHyperlink extends UIButton
{
  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new JXHyperlink();
  }

  public JXHyperlink getBasicXHyperlink()
  {
    return (JXHyperlink) getBasicObject();
  }
}
