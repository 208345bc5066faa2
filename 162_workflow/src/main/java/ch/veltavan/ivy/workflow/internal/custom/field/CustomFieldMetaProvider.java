/*
 * Holds the process-wide ICustomFieldMetaProvider in a static field. Until one is set, or after
 * null is set, a Nil provider stands in. Its list lookups return empty lists and its name lookups
 * return empty Optionals, so getProvider never returns null.
 */
package ch.veltavan.ivy.workflow.internal.custom.field;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.workflow.custom.field.ICustomFieldMeta;
import ch.veltavan.ivy.workflow.restricted.custom.field.ICustomFieldMetaProvider;

import java.util.List;
import java.util.Optional;

public class CustomFieldMetaProvider
{
  private static ICustomFieldMetaProvider instance = Nil.INSTANCE;

  public static void setProvider(ICustomFieldMetaProvider provider)
  {
    // A null argument resets the field to Nil rather than storing null.
    if (provider != null )
    {
      instance = provider;
    }
    else
    {
      instance = Nil.INSTANCE;
    }
  }

  public static ICustomFieldMetaProvider getProvider()
  {
    return instance;
  }

  private static final class Nil implements ICustomFieldMetaProvider
  {
    /**
     * The one shared Nil instance, used both as the initial value and after a reset.
     */
    public static final ICustomFieldMetaProvider INSTANCE = new Nil();

    @Override
    public List<ICustomFieldMeta> tasksOf(IProcessModelVersion pmv)
    {
      return List.of();
    }

    @Override
    public List<ICustomFieldMeta> casesOf(IProcessModelVersion pmv)
    {
      return List.of();
    }

    @Override
    public List<ICustomFieldMeta> startsOf(IProcessModelVersion pmv)
    {
      return List.of();
    }

    @Override
    public Optional<ICustomFieldMeta> taskOf(IProcessModelVersion processModelVersion, String name)
    {
      return Optional.empty();
    }

    @Override
    public Optional<ICustomFieldMeta> caseOf(IProcessModelVersion processModelVersion, String name)
    {
      return Optional.empty();
    }

    @Override
    public Optional<ICustomFieldMeta> startOf(IProcessModelVersion processModelVersion, String name)
    {
      return Optional.empty();
    }
  }
}
