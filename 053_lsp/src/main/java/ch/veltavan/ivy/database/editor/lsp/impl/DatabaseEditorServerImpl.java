/*
 * Serves the database editor's JSON-RPC calls: data requests run DatabaseDataIO off the calling
 * thread, and imports generate artifacts per table option, collecting failures as CreationError
 * values instead of failing the whole future.
 */
package ch.veltavan.ivy.database.editor.lsp.impl;

import ch.veltavan.ivy.database.editor.lsp.DatabaseData;
import ch.veltavan.ivy.database.editor.lsp.DatabaseEditorDataContext;
import ch.veltavan.ivy.database.editor.lsp.DatabaseEditorServer;
import ch.veltavan.ivy.database.editor.lsp.DatabaseImportCreationArgs;
import ch.veltavan.ivy.database.editor.lsp.TableOptions;
import ch.veltavan.ivy.database.editor.lsp.meta.DatabaseEditorMeta;
import ch.veltavan.ivy.database.editor.lsp.meta.impl.DefaultMeta;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.log.Logger;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

public class DatabaseEditorServerImpl implements DatabaseEditorServer {

  private static final Logger LOGGER = Logger.getLogger(DatabaseEditorServerImpl.class);

  @Override
  public CompletableFuture<DatabaseData> data(DatabaseEditorDataContext context) {
    var selection = DatabaseSelection.of(context);
    return CompletableFuture.supplyAsync(() -> DatabaseDataIO.supplyData(selection));
  }

  @Override
  public CompletableFuture<java.util.List<CreationError>> importFromDatabase(DatabaseImportCreationArgs args)
  {
    var selection = DatabaseSelection.of(args.context());
    // Resolved before going async, so an empty selection throws NoSuchElementException from this
    // call itself rather than completing the future exceptionally.
    var project = selection.rdm().get().project();

    // Options are processed one after another in list order; only failed options add an entry to
    // the result.
    return CompletableFuture.supplyAsync(()->args.options().stream().map(option -> processOption(option, project)).flatMap(Optional::stream).toList());
  }

  private Optional<CreationError> processOption(TableOptions option, Project project) {
    try {
      // A persistence unit is created for every option before dispatch, including types that then
      // fail in the default branch.
      var percistency = PersistenceUnitGenerator.createPersistenceUnit(option, project);
      switch (option.type()) {
          case EntityClass:
            EntityClassGenerator.createEntityClass(option, project);
            break;
          case FormDialog:
            FormDialogGenerator.createFormDialog(option, project, percistency);
            break;
          case Process:
            ProcessGenerator.createProcess(option, project);
            break;
          // Repository and Enum land here, so they come back as CreationError entries.
          default:
            throw new IllegalArgumentException("Invalid creation-type: " + option.type());
      }
    } catch (Exception e) {
      LOGGER.warn("Error during object creation", e);
      return Optional.of(new CreationError(option.type(), option.table().name(), e.getMessage()));
    }

    return Optional.empty();
  }

  @Override
  public DatabaseEditorMeta meta() {
    return new DefaultMeta();
  }
}
