/*
 * Limits the database editor to "databases.yaml" config resources; the two-argument super
 * constructor derives the extension ".yaml".
 */
package ch.veltavan.ivy.designer.database;

import ch.veltavan.ivy.designer.configuration.AbstractConfigEditorAssociationOverride;

public class DatabaseEditorAssociationOverride extends AbstractConfigEditorAssociationOverride
{
  public DatabaseEditorAssociationOverride()
  {
    super("ch.veltavan.ivy.designer.database.DatabaseEditor", "databases.yaml");
  }
}
