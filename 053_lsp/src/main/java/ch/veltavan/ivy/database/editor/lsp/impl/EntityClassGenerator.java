/*
 * Creates and saves an entity data class for an imported database table. The class is named after
 * the namespace plus the table's entity class name, and it gets one field for each column flagged
 * for generation. Primary key columns get the ID modifier, and auto-increment columns get an
 * identity generated-value annotation.
 */
package ch.veltavan.ivy.database.editor.lsp.impl;

import ch.veltavan.ivy.database.editor.lsp.DatabaseColumn;
import ch.veltavan.ivy.database.editor.lsp.TableOptions;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldModifier;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IEntityClass;
import ch.veltavan.ivy.scripting.dataclass.IEntityClassField;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassAnnotation;

import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;

import java.nio.file.FileAlreadyExistsException;

public class EntityClassGenerator
{
  public static void createEntityClass(TableOptions options, Project project) throws Exception
  {
    var manager = IProjectDataClassManager.of(project);
    String entityClassName = options.namespace() + "." + options.table().entityClassName();
    IDataClass dataclass = manager.getDataClass(entityClassName);
    // An existing data class with the same name stops the import with FileAlreadyExistsException
    // before anything is created. For example, namespace "my.app" and entity "Person" collide with
    // an existing "my.app.Person".
    if (dataclass != null)
    {
      throw new FileAlreadyExistsException(entityClassName);
    }

    IEntityClass entityClass = manager.createEntityClass(entityClassName);
    options.table().columns().stream()
            .filter(DatabaseColumn::generate)
            .forEach(column -> createAttribute(entityClass, column));
    // Table name is the name of the imported database table.
    entityClass.setDatabaseTableName(options.table().name());
    entityClass.setClassComment("Entity class for database table " + options.table().name());
    entityClass.save();
  }

  private static void createAttribute(IEntityClass entityClass, DatabaseColumn column)
  {
    // Each field keeps the column's name as its database field name, so the attribute name can
    // differ from the column name.
    IEntityClassField field = entityClass.addField(column.entityAttributeName(), column.entityAttributeType());
    field.setDatabaseFieldName(column.name());
    manageFieldModifier(field, column);
  }

  private static void manageFieldModifier(IEntityClassField field, DatabaseColumn column)
  {
    if (column.primaryKey())
    {
      field.addModifier(DataClassFieldModifier.ID);
    }
    if (column.autoIncrement())
    {
      // The annotation text is built from the class names and reads
      // "@jakarta.persistence.GeneratedValue(strategy=jakarta.persistence.GenerationType.IDENTITY)".
      field.addAnnotation(new DataClassAnnotation("@" + GeneratedValue.class.getName() + "(strategy=" + GenerationType.class.getName() + "." + GenerationType.IDENTITY.name() + ")"));
    }
  }
}
