package ch.veltavan.ivy.workflow.internal.localized.db;

import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;
import ch.veltavan.ivy.workflow.internal.caze.Case;
import ch.veltavan.ivy.workflow.internal.data.CaseLocalizedData;
import ch.veltavan.ivy.workflow.internal.db.DbCaseLocalizedData;

/**
 * Localized names and descriptions of one case. Each read or write runs under Secure bound to that
 * case. It needs the named permission on the session, or the same permission at SYSTEM.
 */
public class CaseNamesAndDescriptions extends AbstractDbNamesAndDescriptions<CaseLocalizedData>
{
  private final Case caze;

  public CaseNamesAndDescriptions(Case caze)
  {
    // The case id is the parent id of the rows, and the language id column selects the row for a
    // locale.
    super(caze.getWorkflowContext(), caze.getId(), CaseLocalizedData.class, DbCaseLocalizedData.COLUMN_LANGUAGE_ID);
    this.caze = caze;
  }

  @Override
  CaseLocalizedData newData(long id, long parent, long languageId, String name, String description)
  {
    return new CaseLocalizedData(id, parent, languageId, name, description);
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseReadName PERMISSION OR OWNS CaseReadName@SYSTEM PERMISSION")
  String getName(CaseLocalizedData data)
  {
    return new Secure(caze) {}.exec(data::getName);
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseWriteName PERMISSION OR OWNS CaseWriteName@SYSTEM PERMISSION")
  CaseLocalizedData setName(CaseLocalizedData data, String name)
  {
    // Returns the data as returned by setName, under the CaseWriteName check.
    return new Secure(caze) {}.exec(() -> data.setName(name));
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseReadDescription PERMISSION OR OWNS CaseReadDescription@SYSTEM PERMISSION")
  String getDescription(CaseLocalizedData data)
  {
    return new Secure(caze) {}.exec(data::getDescription);
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseWriteDescription PERMISSION OR OWNS CaseWriteDescription@SYSTEM PERMISSION")
  CaseLocalizedData setDescription(CaseLocalizedData data, String description)
  {
    // Returns the data as returned by setDescription, under the CaseWriteDescription check.
    return new Secure(caze) {}.exec(() -> data.setDescription(description));
  }

}
