/*
 * Links a workflow business case to the case map that drives it. The persisted data stores only
 * ids: the business case id, the case map UUID and the process model version id. Every accessor
 * resolves the live objects again through the workflow manager and the repositories, and nothing
 * is cached. As a result, each call of findCurrentStage runs the full chain: business case, then
 * case map, then stage.
 */
package ch.veltavan.ivy.casemap.runtime.repo.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.casemap.internal.data.CaseMapBusinessCaseData;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;
import ch.veltavan.ivy.casemap.runtime.model.IStage;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapBusinessCase;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapEvent;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapEventRepository;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapRepository;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;
import ch.veltavan.ivy.workflow.businesscase.StageId;

import com.google.inject.Injector;

import java.util.List;

public class CaseMapBusinessCase extends PersistentClientObjectWithLongKey<CaseMapBusinessCaseData> implements ICaseMapBusinessCase
{
  private final ICaseMapRepository caseMapRepo;
  private final ICaseMapEventRepository caseMapEventRepo;
  private final IWorkflowManager workflowManager;

  /**
   * The repository passes this provider into its persistence layer so that every loaded handle is
   * wrapped in an instance of this class.
   */
  public static final IPersistentClientObjectProvider<CaseMapBusinessCaseData, CaseMapBusinessCase> factory(Injector injector)
  {
    return handle -> new CaseMapBusinessCase(injector, handle);
  }

  private CaseMapBusinessCase(Injector injector, IPersistentObjectHandle<CaseMapBusinessCaseData> dataHandle)
  {
    super(injector.getInstance(ISystemDatabasePersistencyService.class), CaseMapBusinessCaseData.class, dataHandle);
    caseMapRepo = injector.getInstance(CaseMapRepository.class);
    caseMapEventRepo = injector.getInstance(CaseMapEventRepository.class);
    workflowManager = injector.getInstance(IWorkflowManager.class);
  }

  @Override
  public IBusinessCase getBusinessCase()
  {
    // getId() is used as a case id because the repository's create stores bc.getId() in the data.
    // The cast throws ClassCastException if the case found is not an IBusinessCase.
    return (IBusinessCase) workflowManager.findCase(getId());
  }

  @Override
  public ICaseMap getCaseMap()
  {
    // Finds the process model version from its stored id first, then looks the map up by UUID
    // within that version.
    IProcessModelVersion pmv = IApplicationConfigurationManager.instance().getProcessModelVersion(getData().getProcessModelVersionId());
    return caseMapRepo.find(pmv, getData().getCaseMapUUID());
  }

  @Override
  public IStage findCurrentStage()
  {
    // The current stage is not stored in this record. It is read from the business case's stage id
    // on every call.
    StageId stageId = getBusinessCase().getStageId();
    return getCaseMap().findStage(stageId);
  }

  @Override
  public List<ICaseMapEvent> events()
  {
    return caseMapEventRepo.allOf(this);
  }
}
