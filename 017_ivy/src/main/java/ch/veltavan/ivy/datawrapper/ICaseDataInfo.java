package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.element.value.CaseConfig;

/**
 * Case data info. Edits made with setCaseConfig reach the PI configuration section only through
 * writeCaseProperties.
 */
public interface ICaseDataInfo extends IActionBaseInfo 
{
  /**
   * @return Current case config object.
   */
  CaseConfig getCaseConfig();
  
  /**
   * Changes the case config object.
   * 
   * @param value
   */
  void setCaseConfig(CaseConfig value); 
  
  /**
   * Writes the edited case configuration into the PI configuration section.
   * 
   */
  void writeCaseProperties();
  
  /**
   * @return Provides access to custom field properties specific for this action.
   *         Should only be used with {@link DataWrapperCaseData}.
   */
  ICustomFieldsInfo getCustomFieldsInfo();
}
