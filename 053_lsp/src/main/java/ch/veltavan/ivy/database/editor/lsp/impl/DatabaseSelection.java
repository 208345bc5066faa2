/*
 * Resolves, for a database editor request, the process model version and the database
 * configuration container it targets, and keeps them with the request context. The static of
 * methods turn a DB or table context into a data context and convert any failure during resolution
 * into an LSP response error. findRdm loads all external database configuration containers of the
 * version's project into allContainers as a side effect, then returns the one that belongs to that
 * project.
 */
package ch.veltavan.ivy.database.editor.lsp.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.database.IDatabaseConfigurationContainer;
import ch.veltavan.ivy.database.IProjectDatabaseConfigurationManager;
import ch.veltavan.ivy.database.editor.lsp.DatabaseEditorDBContext;
import ch.veltavan.ivy.database.editor.lsp.DatabaseEditorDataContext;
import ch.veltavan.ivy.database.editor.lsp.DatabaseEditorTableContext;
import ch.veltavan.ivy.lsp.common.protocol.selection.RdmFileSelectionProvider;
import ch.veltavan.ivy.lsp.websocket.error.LspError;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class DatabaseSelection implements RdmFileSelectionProvider<DatabaseEditorDataContext, IDatabaseConfigurationContainer>
{
  private final DatabaseEditorDataContext context;
  private final Optional<IProcessModelVersion> pmv;
  private final Optional<IDatabaseConfigurationContainer> rdm;
  private List<IDatabaseConfigurationContainer> allContainers = new ArrayList<>();

  /**
   * pmv and rdm are resolved from the incoming context first. The stored context is rebuilt only
   * when a version was found but the request named neither application nor version; it then takes
   * both names from the version and keeps the file.
   */
  private DatabaseSelection(DatabaseEditorDataContext context)
  {
    this.pmv = resolvePmv(context);
    this.rdm = resolveRdm(context);
    if (pmv.isPresent() && context.app().isEmpty() && context.pmv().isEmpty())
    {
      this.context = new DatabaseEditorDataContext(pmv.get().getApplication().getName(), pmv.get().getName(), context.file());
    }
    else
    {
      this.context = context;
    }
  }

  @Override
  public DatabaseEditorDataContext context()
  {
    return context;
  }

  public Optional<IProcessModelVersion> pmv()
  {
    return pmv;
  }

  public Optional<IDatabaseConfigurationContainer> rdm()
  {
    return rdm;
  }

  /**
   * Holds an empty list until findRdm has run, and afterwards the list that findRdm collected.
   */
  public List<IDatabaseConfigurationContainer> getAllContainers()
  {
    return allContainers;
  }

  @Override
  public IDatabaseConfigurationContainer findRdm(IProcessModelVersion processModelVersion, DatabaseEditorDataContext databaseEditorContext)
  {
    var manager = IProjectDatabaseConfigurationManager.of(processModelVersion.project());
    this.allContainers = manager.getExternalDatabaseConfigurationContainers(true).stream().collect(Collectors.toList());
    // Containers are matched to the project by reference identity. When none belongs to it,
    // Optional.get throws NoSuchElementException.
    return allContainers.stream()
            .filter(c -> c.project() == processModelVersion.project())
            .findFirst()
            .get();
  }

  public static DatabaseSelection of(DatabaseEditorDBContext context)
  {
    return of(DatabaseEditorDataContext.of(context));
  }

  public static DatabaseSelection of(DatabaseEditorTableContext context)
  {
    return of(DatabaseEditorDataContext.of(context));
  }

  public static DatabaseSelection of(DatabaseEditorDataContext context)
  {
    try
    {
      return new DatabaseSelection(context);
    }
    catch (Exception ex)
    {
      throw LspError.toLspResponseErrorException(ex);
    }
  }
}
