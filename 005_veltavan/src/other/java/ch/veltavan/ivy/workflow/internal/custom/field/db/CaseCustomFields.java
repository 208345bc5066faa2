/*
 * Binds custom fields to a workflow case. The four repositories are shared statics built from
 * case-specific metadata, while each instance answers the parent callbacks from its Case. The case
 * id serves as the parent id, and locking and timestamp updates go through the case's data. The
 * persistence service comes from the case's manager, and meta lookup comes from
 * IMetaProvider.forCase.
 */
package ch.veltavan.ivy.workflow.internal.custom.field.db;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.workflow.custom.field.ICustomNumberField;
import ch.veltavan.ivy.workflow.custom.field.ICustomStringField;
import ch.veltavan.ivy.workflow.custom.field.ICustomTimestampField;
import ch.veltavan.ivy.workflow.internal.caze.Case;
import ch.veltavan.ivy.workflow.internal.custom.field.IMetaProvider;
import ch.veltavan.ivy.workflow.internal.data.CaseCustomNumberFieldData;
import ch.veltavan.ivy.workflow.internal.data.CaseCustomStringFieldData;
import ch.veltavan.ivy.workflow.internal.data.CaseCustomTextFieldData;
import ch.veltavan.ivy.workflow.internal.data.CaseCustomTimestampFieldData;
import ch.veltavan.ivy.workflow.internal.data.CaseData;

import java.util.Date;

public class CaseCustomFields extends AbstractCustomFields {

  private final Case caze;

  /**
   * Static and shared by all instances; the case is passed as parent on each get or all call
   * rather than stored in the repository.
   */
  private static final CustomFieldRepository<String, CaseCustomStringFieldData, ICustomStringField> STRING_REPOSITORY =
      new CustomFieldRepository<>(CustomFieldMetaData.CASE_STRING);
  private static final CustomFieldRepository<String, CaseCustomTextFieldData, ICustomStringField> TEXT_REPOSITORY =
      new CustomFieldRepository<>(CustomFieldMetaData.CASE_TEXT);
  private static final CustomFieldRepository<Number, CaseCustomNumberFieldData, ICustomNumberField> NUMBER_REPOSITORY =
      new CustomFieldRepository<>(CustomFieldMetaData.CASE_NUMBER);
  private static final CustomFieldRepository<Date, CaseCustomTimestampFieldData, ICustomTimestampField> TIMESTAMP_REPOSITORY =
      new CustomFieldRepository<>(CustomFieldMetaData.CASE_TIMESTAMP);

  public CaseCustomFields(Case caze) {
    super(STRING_REPOSITORY, TEXT_REPOSITORY, NUMBER_REPOSITORY, TIMESTAMP_REPOSITORY);
    this.caze = caze;
  }

  @Override
  public long id() {
    return caze.getId();
  }

  @Override
  public void lock(IPersistentTransaction tx) {
    // CustomField.compareAndSet calls this before reading the current value, in the same
    // transaction as its write.
    caze.getAndLockData(tx);
  }

  @Override
  public void updateModifiedTimestamp(IPersistentTransaction tx) {
    // The data is written back exactly as read; no field is changed here, so any timestamp change
    // comes from writeData itself.
    CaseData data = caze.getData(tx);
    caze.writeData(data);
  }

  @Override
  public ISystemDatabasePersistencyService getPersistencyService() {
    return caze.getManager().getPersistencyService();
  }

  @Override
  public IMetaProvider getMetaProvider() {
    return IMetaProvider.forCase(caze);
  }
}
