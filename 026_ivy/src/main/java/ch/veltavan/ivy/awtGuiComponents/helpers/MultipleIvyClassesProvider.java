/*
 * Combines several providers into one by concatenating their names, types and variables in the
 * order the providers were given, without removing duplicates across providers. A listener added
 * here is registered with each provider, so a change in any of them reaches it.
 */
package ch.veltavan.ivy.awtGuiComponents.helpers;

import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.stream.Stream;

import javax.swing.event.ChangeListener;

public class MultipleIvyClassesProvider implements IClassesProvider
{
  private final IClassesProvider[] providers;

  public MultipleIvyClassesProvider(IClassesProvider... providers)
  {
    // Keeps the given array itself, so changes to it after construction show through.
    this.providers = providers;
  }

  @Override
  public void addChangeListener(ChangeListener listener)
  {
    for (IClassesProvider provider : providers)
    {
      provider.addChangeListener(listener);
    }
  }

  @Override
  public String[] getObjectNames()
  {
    // Names and types are concatenated in the same provider order, so their indexes stay aligned
    // as long as each provider keeps its own names and types aligned.
    return Stream.of(providers)
      .flatMap(p -> Stream.of(p.getObjectNames()))
      .toArray(String[]::new);
  }

  @Override
  public IIvyClass<?>[] getObjectTypes()
  {
    return Stream.of(providers)
      .flatMap(p -> Stream.of(p.getObjectTypes()))
      .toArray(IIvyClass<?>[]::new);
  }

  @Override
  public Variable[] getVariables()
  {
    return Stream.of(providers)
      .flatMap(p -> Stream.of(p.getVariables()))
      .toArray(Variable[]::new);
  }

  @Override
  public Variable[] getVariables(VisibilityLevel level)
  {
    return Stream.of(providers)
      .flatMap(p -> Stream.of(p.getVariables(level)))
      .toArray(Variable[]::new);
  }

}
