/*
 * Service interface that DatabaseInscriptionContext.of looks up to build a project's context.
 */
package ch.veltavan.ivy.db.adapter.inscription;

import ch.veltavan.ivy.project.model.Project;

public interface DatabaseInscriptionContextProvider
{
  public DatabaseInscriptionContext of(Project project);
}
