/*
 * Extension point that builds a DatabaseInscriptionContext for one project model.
 */
package ch.veltavan.ivy.db.adapter.inscription;

import ch.veltavan.ivy.project.model.ProjectModel;

public interface DatabaseInscriptionContextProvider {

  DatabaseInscriptionContext of(ProjectModel projectModel);
}
