/*
 * Answers the entity metadata requests by resolving the editor context to a selection and then
 * running the lookup with supplyAsync, which uses the common fork-join pool. Both requests pass
 * through one shared guard. It yields null unless the selection has a project and an entity data
 * class that contains the named field, and each request maps that null to an empty list. The
 * processing lambdas build a type analyser whose class loader comes from the project's Java
 * configuration.
 */
package ch.veltavan.ivy.dataclass.editor.lsp.meta.entity.impl;

import ch.veltavan.ivy.dataclass.editor.lsp.impl.DataClassSelection;
import ch.veltavan.ivy.dataclass.editor.lsp.meta.entity.DataClassEditorFieldContext;
import ch.veltavan.ivy.dataclass.editor.lsp.meta.entity.EntityMeta;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.scripting.dataclass.EntityClassFieldAssociation;
import ch.veltavan.ivy.scripting.dataclass.EntityClassUtil;
import ch.veltavan.ivy.scripting.dataclass.IEntityClass;
import ch.veltavan.ivy.scripting.dataclass.IEntityClassField;
import ch.veltavan.ivy.scripting.streamInOut.DefaultTypeAnalyser;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public class DefaultEntityMeta implements EntityMeta
{

  @Override
  public CompletableFuture<List<EntityClassFieldAssociation>> cardinalities(DataClassEditorFieldContext context)
  {
    // The selection is built on the calling thread from the context; only the lookup itself runs
    // in the async task.
    var selection = DataClassSelection.of(context);
    return CompletableFuture.supplyAsync(() -> processCardinalities(selection, context.field()));
  }

  private static List<EntityClassFieldAssociation> processCardinalities(DataClassSelection selection, String field)
  {
    var cardinalities = processEntityField(selection, field, args -> {
      // The analyser asks the supplier for the class loader once, when it is built.
      var typeAnalyser = new DefaultTypeAnalyser(() -> IJavaConfiguration.of(args.project()).getClassLoader());
      return EntityClassUtil.getPossibleAssociations(args.field(), typeAnalyser);
    });
    // A failed guard gives null here, and the client then receives an empty list instead.
    return (cardinalities == null) ? List.of() : cardinalities;
  }

  @Override
  public CompletableFuture<List<String>> mappedByFields(DataClassEditorFieldContext context)
  {
    var selection = DataClassSelection.of(context);
    return CompletableFuture.supplyAsync(() -> processMappedByFields(selection, context.field()));
  }

  private static List<String> processMappedByFields(DataClassSelection selection, String field)
  {
    var mappedByFields = processEntityField(selection, field, args -> {
      var typeAnalyser = new DefaultTypeAnalyser(() -> IJavaConfiguration.of(args.project()).getClassLoader());
      // The candidates depend on the field, the name of the owning entity class, the type analyser
      // and the association currently set on the field.
      return EntityClassUtil.getPossibleMappedByFields(args.field(), args.entityClass().getName(), typeAnalyser, args.field().getAssociation());
    });
    return (mappedByFields == null) ? List.of() : mappedByFields;
  }

  /**
   * Holds the shared preconditions for both entity requests and hands the resolved project, entity
   * class and field to the processor only when every one of them is present.
   */
  private static <T> T processEntityField(DataClassSelection selection,
                                          String fieldName,
                                          Function<EntityFieldProcessingArgs, T> processor)
  {
    var projectResource = selection.project();
    var dataClassResource = selection.rdm();

    // Returns null when the project or data class is absent, or when the data class is not an
    // entity class.
    if (projectResource.isEmpty() || dataClassResource.isEmpty() || !dataClassResource.get().isEntityClass())
    {
      return null;
    }

    var project = projectResource.get();
    // This cast relies on the isEntityClass check above.
    var entityClass = (IEntityClass) dataClassResource.get();
    var field = (IEntityClassField) entityClass.getField(fieldName);

    // An unknown field name makes getField return null, so the processor is never called.
    if (field == null)
    {
      return null;
    }
    return processor.apply(new EntityFieldProcessingArgs(project, entityClass, field));
  }

  /**
   * Bundles the three resolved values so each processor lambda receives them as a single argument.
   */
  private static record EntityFieldProcessingArgs(Project project,
                                          IEntityClass entityClass,
                                          IEntityClassField field)
  {
  }
}
