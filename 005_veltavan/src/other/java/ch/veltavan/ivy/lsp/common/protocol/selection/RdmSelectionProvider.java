package ch.veltavan.ivy.lsp.common.protocol.selection;

import ch.veltavan.ivy.lsp.common.protocol.context.ProjectContextProvider;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;

import java.util.Optional;

public interface RdmSelectionProvider<C extends ProjectContextProvider, R extends ISavableResourceDataModel> extends ProjectSelectionProvider<C>
{
  /**
   * @return the resolved RDM file.
   */
  Optional<R> rdm();

  /**
   * Empty when no project is selected, when findRdm returns null, or when it throws; exceptions
   * are swallowed here.
   */
  default Optional<R> resolveRdm(C context)
  {
    try
    {
      return projectModel()
              .map(project -> findRdm(project, context));
    }
    catch (Exception ex)
    {
      return Optional.empty();
    }
  }

  /**
   * Resolve the file of the given context to its RDM representation.
   *
   * @param ipm The project for which to resolve a file to its RDM
   * @param context the context which references an file that is then resolved to an RDM
   * @return the RDM or NULL if the file does not represent an RDM.
   */
  R findRdm(ProjectModel ipm, C context);
}
