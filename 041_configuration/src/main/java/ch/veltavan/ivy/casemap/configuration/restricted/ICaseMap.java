package ch.veltavan.ivy.casemap.configuration.restricted;

import ch.veltavan.ivy.casemap.configuration.CaseMapFilename;
import ch.veltavan.ivy.casemap.configuration.restricted.model.CaseMapModel;
import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;

/**
 * Definition of a Case Map with its {@link CaseMapModel} and {@link CaseMapFilename}
 *
 */
public interface ICaseMap extends ISavableResourceDataModel
{
  /**
   * Filename of the Case Map.
   * 
   * @return filename.
   */
  CaseMapFilename getFilename();

  /**
   * Raw content of the Case Map persisted into .caseMap file.
   * 
   * @return persisted String content.
   */
  String getRaw();

  /**
   * Get the Json Model of the Case Map.
   * 
   * @return model.
   * @see CaseMapModel
   */
  CaseMapModel getModel();

  /**
   * Set the Case Map Model.
   * @param model
   */
  void setModel(CaseMapModel model);
}
