/*
 * Looks up case map runtime models either from a business case or, within the current process
 * model version, by UUID, ID or file path. The UUID, ID and path lookups go through the
 * ICaseMapRepository instance and IProcessModelVersion.current(), so they depend on the calling
 * thread's context. current() instead uses the business case supplied by the provider given at
 * construction. These lookups hand back null instead of an empty result when nothing matches.
 */
package ch.veltavan.ivy.casemap.runtime.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.casemap.configuration.CaseMapFilename;
import ch.veltavan.ivy.casemap.configuration.model.value.CaseMapId;
import ch.veltavan.ivy.casemap.runtime.ICaseMapFinder;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapBusinessCase;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapRepository;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;

import jakarta.inject.Provider;

import java.util.Objects;
import java.util.UUID;

public class CaseMapFinder implements ICaseMapFinder {

  private final Provider<IBusinessCase> businessCaseProvider;

  public CaseMapFinder(Provider<IBusinessCase> businessCaseProvider) {
    this.businessCaseProvider = businessCaseProvider;
  }

  @Override
  public ICaseMap current() {
    return byBusinessCase(businessCaseProvider.get());
  }

  @Override
  public ICaseMap byBusinessCase(IBusinessCase businessCase) {
    // Null input, including a provider with no current case, gives null instead of failing.
    if (businessCase == null) {
      return null;
    }
    var caseMapBusinessCase = ICaseMapBusinessCase.of(businessCase);
    // When ICaseMapBusinessCase.of cannot wrap the case it returns null, and that null is passed
    // on to the caller.
    if (caseMapBusinessCase == null) {
      return null;
    }
    return caseMapBusinessCase.getCaseMap();
  }

  @Override
  public ICaseMap byUniqueId(String uuid) {
    UUID id;
    try {
      // Null or malformed strings are caught and turned into null, so "abc" gives the same result
      // as an unknown UUID.
      id = UUID.fromString(uuid);
    }
    catch (NullPointerException | IllegalArgumentException ex) {
      return null;
    }
    var pmv = getCurrentPmv();
    return getCaseMapRepo().findWithDependent(pmv, id).orElse(null);
  }

  @Override
  public ICaseMap byId(String id) {
    CaseMapId caseMapId = CaseMapId.createValid(id);
    var pmv = getCurrentPmv();
    // Loads every case map of the current version and compares IDs one by one; if two share an ID,
    // findAny may return either.
    return getCaseMapRepo().allOfWithDependent(pmv).stream()
            .filter(c -> Objects.equals(c.getId(), caseMapId))
            .findAny()
            .orElse(null);
  }

  @Override
  public ICaseMap byPath(String path) {
    var pmv = getCurrentPmv();
    var filename = new CaseMapFilename(path);
    return getCaseMapRepo().findWithDependent(pmv, filename).orElse(null);
  }

  private IProcessModelVersion getCurrentPmv() {
      return IProcessModelVersion.current();
    }

  private ICaseMapRepository getCaseMapRepo() {
    return ICaseMapRepository.getInstance();
  }
  

}
