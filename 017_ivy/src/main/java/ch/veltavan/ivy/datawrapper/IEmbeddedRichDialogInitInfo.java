package ch.veltavan.ivy.datawrapper;

import ch.veltavan.anything.Anything;

/**
 * EmbeddedRichDialogInitInfo
 */
public interface IEmbeddedRichDialogInitInfo extends IRichDialogInitInfo
{

  /**
   * @return the name of the field holding the embedded Rich Dialog
   */
  String getFieldName();

  /**
   *
   * @return {@link Anything} which represents the Complete Init of the Rich dialog
   */
  Anything toAnything();
 

}
