/*
 * Associates files named persistence.xml with the persistence configuration editor by passing its
 * editor id and that file name to the superclass.
 */
package ch.veltavan.ivy.designer.persistence.ui;

import ch.veltavan.ivy.designer.configuration.AbstractConfigEditorAssociationOverride;

public class PersistenceConfigEditorAssociationOverride extends AbstractConfigEditorAssociationOverride
{
  public PersistenceConfigEditorAssociationOverride()
  {
    super(PersistenceConfigEditor.EDITOR_ID, "persistence.xml");
  }
}
