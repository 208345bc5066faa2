/*
 * Binds the name and description rows of one case, keyed by the case id and the case language
 * column. Each field accessor is annotated with the matching read or write permission expression
 * and runs its data access inside a Secure created for this case, returning that result. The base
 * class calls these accessors for every read, write and seeding of a new language row.
 */
package ch.veltavan.ivy.workflow.internal.localized.db;

import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;
import ch.veltavan.ivy.workflow.internal.caze.Case;
import ch.veltavan.ivy.workflow.internal.data.CaseLocalizedData;
import ch.veltavan.ivy.workflow.internal.db.DbCaseLocalizedData;

import java.util.function.Supplier;

public class CaseNamesAndDescriptions extends AbstractDbNamesAndDescriptions<CaseLocalizedData>
{
  private final Case caze;

  public CaseNamesAndDescriptions(Case caze)
  {
    super(caze.getWorkflowContext(),
            caze.getId(),
            CaseLocalizedData.class,
            DbCaseLocalizedData.COLUMN_LANGUAGE_ID);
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
    // The cast fixes the method reference's target type as Supplier<String> for exec.
    return new Secure(caze){}.exec((Supplier<String>) data::getName);
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseWriteName PERMISSION OR OWNS CaseWriteName@SYSTEM PERMISSION")
  CaseLocalizedData setName(CaseLocalizedData data, String name)
  {
    // Returns what exec yields for the setter lambda; that object becomes the row the base class
    // writes.
    return new Secure(caze){}.exec(() -> data.setName(name));
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseReadDescription PERMISSION OR OWNS CaseReadDescription@SYSTEM PERMISSION")
  String getDescription(CaseLocalizedData data)
  {
    // Same pattern as getName, annotated with the description read permission.
    return new Secure(caze){}.exec((Supplier<String>) data::getDescription);
  }
  
  @Override
  @PermissionCheck("SESSION OWNS CaseWriteDescription PERMISSION OR OWNS CaseWriteDescription@SYSTEM PERMISSION")
  CaseLocalizedData setDescription(CaseLocalizedData data, String description)
  {
    return new Secure(caze){}.exec(() -> data.setDescription(description));
  }

}
