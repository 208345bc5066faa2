package ch.veltavan.ivy.designer.cm.ui.views.cmstree.icons;

import ch.veltavan.ivy.cm.ContentObject;

/**
 * Source of icons for CMS tree nodes; T is the image type returned.
 */
public interface ICmIconFactory<T>
{
  /**
   * @return an icon for the CMS root node
   */
  public T getCmsIcon();

  /**
   * @return an icon for an CM access failure node
   */
  public T getAccessFailureIcon();
  
  /**
   * @return an icon for the unknown node type
   */
  public T getUnknownIcon();

  /**
   * Creates an Icon for a content object
   */
  public T getCoIcon(ContentObject co);
  
}
