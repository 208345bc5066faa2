/*
 * Answers the meta/database requests. Each public method resolves its selection on the calling
 * thread and runs a static helper on the default async pool. names works from the project of a
 * plain context. tables and columns need the selected node to be a Database element and build a
 * DatabaseConfigurator for it, using the project model reached through the selection's pmv. The
 * helpers return an empty list instead of failing when the project is absent or the node is
 * missing or of another kind.
 */
package ch.veltavan.ivy.inscription.lsp.meta.database.impl;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.inscription.lsp.meta.database.DatabaseColumnRequest;
import ch.veltavan.ivy.inscription.lsp.meta.database.DatabaseMeta;
import ch.veltavan.ivy.inscription.lsp.meta.database.DatabaseTablesRequest;
import ch.veltavan.ivy.inscription.lsp.server.protocol.ElementSelection;
import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionContext;
import ch.veltavan.ivy.inscription.lsp.server.protocol.impl.InscriptionSelection;
import ch.veltavan.ivy.process.config.activity.db.DatabaseConfigurator;
import ch.veltavan.ivy.process.config.activity.db.DatabaseQueryConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorFactory;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.activity.Database;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class DefaultDatabaseMeta implements DatabaseMeta {

  @Override
  public CompletableFuture<List<String>> names(InscriptionContext context) {
    var selection = InscriptionSelection.of(context);
    return CompletableFuture.supplyAsync(() -> databases(selection));
  }

  @Override
  public CompletableFuture<List<String>> tables(DatabaseTablesRequest request) {
    var selection = ElementSelection.nodeOf(request.getContext());
    return CompletableFuture.supplyAsync(() -> tables(selection, request.getDatabase()));
  }

  @Override
  public CompletableFuture<List<DatabaseColumn>> columns(DatabaseColumnRequest request) {
    var selection = ElementSelection.nodeOf(request.getContext());
    return CompletableFuture.supplyAsync(() -> columns(selection, request.getDatabase(), request.getTable()));
  }

  static List<String> databases(InscriptionSelection selection) {
    // Without a project there is nothing to query, so an empty immutable list is returned.
    if (selection.project().isEmpty()) {
      return List.of();
    }

    return DatabaseQueryConfigurator.getDatabaseKeysBy(Project.of(selection.project().get()).model());
  }

  static List<String> tables(ElementSelection<NodeElement> selection, String database) {
    // A missing element or a node of another kind yields an empty list, so the casts below run
    // only on a Database.
    if (selection.element().isEmpty() || !(selection.element().get() instanceof Database)) {
      return List.of();
    }

    // The factory's result is cast to DatabaseConfigurator, and its model comes from the project
    // found via pmv rather than via the project selection.
    var configurator =
            (DatabaseConfigurator) ElementConfiguratorFactory.create((Database) selection.element().get(),
                    ElementConfiguratorContext.of(Project.of(selection.pmv().get()).model()));
    return configurator.toDatabaseQueryConfigurator().getTableNames(database);
  }

  static List<DatabaseColumn> columns(ElementSelection<NodeElement> selection, String database,
          String table) {
    // This guard matches the one in tables, so columns also returns an empty list for non-Database
    // nodes.
    if (selection.element().isEmpty() || !(selection.element().get() instanceof Database)) {
      return List.of();
    }

    var configurator =
            (DatabaseConfigurator) ElementConfiguratorFactory.create((Database) selection.element().get(),
                    ElementConfiguratorContext.of(Project.of(selection.pmv().get()).model()));

    // The script class repository is fetched once and reused to resolve every column type to its
    // ivy type name.
    var ivyScriptRepo = configurator.getIvyScriptClassRepository();
    // Each column keeps its name, its type's name and the name of the ivy type that type maps to
    // through the repository.
    return configurator.toDatabaseQueryConfigurator().getColumns(database, table).stream()
            .map(c -> new DatabaseColumn(c.name(), c.type().name(), c.type().ivyType(ivyScriptRepo).getName()))
            .toList();
  }

}
