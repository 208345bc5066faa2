/*
 * A list of named color variables whose update returns a new instance built through
 * createInternal, matching entries by name.
 */
package ch.veltavan.ivy.process.model.diagram.color;

import ch.veltavan.api.API;
import ch.veltavan.ivy.model.ListValueObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class ColorVars extends ListValueObject<ColorVars, ColorVar>
{
  public ColorVars(ColorVar... mappingEntries)
  {
    super(Arrays.asList(mappingEntries));
  }

  /**
   * Copies the given list and wraps it unmodifiable, so later changes to the caller's list do not
   * reach this object.
   */
  public ColorVars(List<ColorVar> mappingList)
  {
    super(Collections.unmodifiableList(new ArrayList<>(mappingList)));
  }

  @Override
  protected ColorVars createInternal(List<ColorVar> items)
  {
    return new ColorVars(items);
  }

  public ColorVars remove(String varName)
  {
    return remove(var -> Objects.equals(var.getName(), varName));
  }

  public Optional<ColorVar> named(String varName)
  {
    return find(var -> Objects.equals(var.getName(), varName));
  }

  /**
   * Replaces the entry with the same name at its position, keeping order, so updating [a, b] with
   * a new b gives [a, new b]; if no entry has that name, newVar goes to add instead.
   */
  public ColorVars update(ColorVar newVar)
  {
    API.checkParameterNotNull(newVar, "newVar");
    var existing = named(newVar.getName());
    if (existing.isEmpty())
    {
      return add(newVar);
    }
    var colors = new ArrayList<ColorVar>(getValue());
    var indexOf = colors.indexOf(existing.get());
    colors.set(indexOf, newVar);
    return createInternal(colors);
  }
}
