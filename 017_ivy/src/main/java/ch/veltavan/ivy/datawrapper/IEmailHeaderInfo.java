package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.config.IEmailHeaderInfoContainer;

/************************************************************************
 * Provides access general action information.
 * <p>
 * This class is also used for editing the email header of the request and task change  
 * </P> 
 *************************************************************************/
public interface IEmailHeaderInfo extends IActionBaseInfo
{
  /**
   * Exception handler expression for the email step.
   */
  public String getExceptionHandler();
  public void setExceptionHandler(String exceptionHandler);


  /**
   * Redeclared to return the ZObject directly.
   */
  @Override
  ZObject getZObject();

  /**
   * Writes the header changes held by this info into the model.
   */
  void applyChangesToModel();

  /**
   * Container holding the editable email header values.
   */
  IEmailHeaderInfoContainer getEmailHeaderInfoConatiner();
}
