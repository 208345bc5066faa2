/*
 * Gives access to an email message element's settings container and a call that writes edits back
 * to the model.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.config.IEmailMessageInfoContainer;

/************************************************************************
 * Provides access email message information.
 *************************************************************************/
public interface IEmailMessageInfo extends IActionBaseInfo
{

  /**
   * Applies the changes held in the container to the model.
   */
  void applyChangesToModel();

  IEmailMessageInfoContainer getEmailMessageInfoContainer();

}
