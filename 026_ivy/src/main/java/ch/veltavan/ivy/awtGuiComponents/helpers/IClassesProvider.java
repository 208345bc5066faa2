/*
 * Supplies the names, types and variables offered for autocompletion, optionally filtered by
 * visibility, and tells listeners when they change.
 */
package ch.veltavan.ivy.awtGuiComponents.helpers;

import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.ivy.scripting.util.Variable;

import javax.swing.event.ChangeListener;

/**
 * Interface to manipulate the elements, viewed when the
 * autocompletion occurs.
 */
public interface IClassesProvider
{
  String[] getObjectNames();

  Variable[] getVariables();

  Variable[] getVariables(VisibilityLevel readUntil);

  IIvyClass<?>[] getObjectTypes();

  void addChangeListener(ChangeListener listener);
}
