/*
 * Binds the generic custom-field container to one case. The case's id is the parent key stored
 * with every field row, and locking, change marking, persistence and field configuration all go
 * through that case object.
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

public class CaseCustomFields extends AbstractCustomFields
{
  private final Case caze;

  /**
   * These repositories are static and shared by every instance, each built from the CASE_ metadata
   * of its kind. The case itself reaches them as the parent argument of each call.
   */
  private static final CustomFieldRepository<String, CaseCustomStringFieldData, ICustomStringField> STRING_REPOSITORY = new CustomFieldRepository<String, CaseCustomStringFieldData,  ICustomStringField>(CustomFieldMetaData.CASE_STRING);
  private static final CustomFieldRepository<String, CaseCustomTextFieldData, ICustomStringField> TEXT_REPOSITORY = new CustomFieldRepository<String, CaseCustomTextFieldData,  ICustomStringField>(CustomFieldMetaData.CASE_TEXT);
  private static final CustomFieldRepository<Number, CaseCustomNumberFieldData, ICustomNumberField> NUMBER_REPOSITORY = new CustomFieldRepository<Number, CaseCustomNumberFieldData,  ICustomNumberField>(CustomFieldMetaData.CASE_NUMBER);
  private static final CustomFieldRepository<Date, CaseCustomTimestampFieldData, ICustomTimestampField> TIMESTAMP_REPOSITORY = new CustomFieldRepository<Date, CaseCustomTimestampFieldData,  ICustomTimestampField>(CustomFieldMetaData.CASE_TIMESTAMP);

  public CaseCustomFields(Case caze)
  {
    super(STRING_REPOSITORY, TEXT_REPOSITORY, NUMBER_REPOSITORY, TIMESTAMP_REPOSITORY);
    this.caze = caze;
  }

  @Override
  public long id()
  {
    return caze.getId();
  }

  @Override
  public void lock(IPersistentTransaction tx)
  {
    // CustomField.compareAndSet calls this before reading the current value, so the check and the
    // write happen after the case data is locked in the same transaction.
    caze.getAndLockData(tx);
  }

  @Override
  public void updateModifiedTimestamp(IPersistentTransaction tx)
  {
    // Reads the case data and writes it back without changes. CustomField calls this after every
    // create, update and delete of a field row.
    CaseData data = caze.getData(tx);
    caze.writeData(data);
  }

  @Override
  public ISystemDatabasePersistencyService getPersistencyService() {
    // Every transaction of this container and its fields starts from this service.
    return caze.getManager().getPersistencyService();
  }

  @Override
  public IMetaProvider getMetaProvider()
  {
    return IMetaProvider.forCase(caze);
  }

}
