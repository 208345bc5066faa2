/*
 * Script list class fixed to the scripting List type. It is built with IvyListClassMemberBuilder,
 * so it gets a constructor with no arguments in addition to the list methods.
 */
package ch.veltavan.ivy.scripting.types.impl;

import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IListClass;

public final class ListClass<M> extends JavaListClass<List<M>, M> implements IListClass<M>
{
  static final ListClassMemberBuilder IVY_LIST_BUILDER = new IvyListClassMemberBuilder();
  /**
   * Held as Class<?> so that it can be cast to Class<List<M>>, a type that no class literal can
   * have.
   */
  private static final Class<?> LIST_CLASS = List.class;
  
  @SuppressWarnings("unchecked")
  public ListClass(IIvyClass<M> memberClass, IIvyScriptClassRepository repository)
  {
    super((Class<List<M>>)ListClass.LIST_CLASS, memberClass, IVY_LIST_BUILDER, repository);
  }
  
  @Override
  public String getDataClassFieldTypeName()
  {
    // Unlike the superclass, this uses the plain name "List" instead of the canonical Java class
    // name.
    return getMemberClass() == getRepository().getObjectClass() ? "List" :
        "List<" + getMemberClass().getDataClassFieldTypeName() + ">";
  }
}
