package ch.veltavan.ivy.casemap.runtime.repo.restricted;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.casemap.configuration.CaseMapFilename;
import ch.veltavan.ivy.casemap.configuration.restricted.model.CaseMapModel;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;
import ch.veltavan.ivy.casemap.runtime.repo.internal.CaseMapRepository;

import com.google.inject.ImplementedBy;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * Without an explicit binding, the injector resolves this interface to CaseMapRepository.
 */
@ImplementedBy(CaseMapRepository.class)
public interface ICaseMapRepository
{
  /**
   * Resolved through the global injector on every call.
   */
  static ICaseMapRepository getInstance() {
    return DiCore.getGlobalInjector().getInstance(ICaseMapRepository.class);
  }

  ICaseMap find(IProcessModelVersion source, String filePath);

  /**
   * Absence is reported as an empty Optional here, unlike the lookup by file path.
   */
  Optional<ICaseMap> find(IProcessModelVersion pmv, UUID id);

  /**
   * Finds the case map of the given id.
   * <p>
   * If it is not already present in the repository, it also returns the successive version
   * if available. Successive case maps are such which may use PMs of {@code pmv} as a custom
   * field. For example, consider a map A of version 1 which uses the PM B in version 3. Then
   * versions 3+x of B are in turn successor of A.
   *
   * @param pmv the pmv
   * @param id the id of a case map required by {@code pmv}
   * @return an optional casemap.
   */
  Optional<ICaseMap> findWithDependent(IProcessModelVersion pmv, UUID id);

  /**
   * Find a casemap which fulfills the following criteria:
   * <ul>
   * <li>the casemap file has the given name</li>
   * <li>the casemap is a successor and if the file exists in the given pmv. This means that the version of the casemap
   * is the highest not exceeding the pmv version.
   * </ul>
   * Note: If the exact version is not in the casemap repository, a higher version can be returned, however never
   * higher than the pmv version.
   *
   * @param pmv a process model version
   * @param caseMapFileName the file name of the casemap
   * @return the latest casemap with name caseMapFileName that has at most the version pmv
   */
  Optional<ICaseMap> findWithDependent(IProcessModelVersion pmv, CaseMapFilename caseMapFileName);

  /**
   * Only maps of exactly this version; the WithDependent variants also consider successive
   * versions, as described for findWithDependent.
   */
  List<ICaseMap> allOf(IProcessModelVersion source);

  List<ICaseMap> allOfWithDependent(IProcessModelVersion pmv);

  void clear(IProcessModelVersion source);

  ICaseMap create(IProcessModelVersion pmv, UUID uuid, CaseMapFilename filename, CaseMapModel model);

  /**
   * Removes the given case map, whichever version holds it.
   */
  void delete(ICaseMap caseMap);


}
