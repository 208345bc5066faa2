/*
 * Models the script type List<M> by reusing the JavaListClass machinery with the Java type fixed
 * to List.class. All instances share one static member builder, which contributes a single
 * no-argument List() constructor. That constructor delegates object creation to the Ivy class it
 * was built for. The data class field type name is rendered from the member class.
 */
package ch.veltavan.ivy.scripting.internal.types;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptConstructorInvocationException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptInitializationException;
import ch.veltavan.ivy.scripting.internal.util.StaticHelper;
import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.restricted.help.HelpTextBuilder;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IIvyConstructor;
import ch.veltavan.ivy.scripting.types.IListClass;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.ivy.scripting.types.impl.IvyConstructor;

import java.util.ArrayList;

/**
 * Ivy class of <code>List&lt;M&gt;</code>.
 * @param <M> type of the list elements
 */
public final class ListClass<M> extends JavaListClass<List<M>, M> implements IListClass<M>
{
  /** Builder for {@link ListClass}. */
  static final ListClassMemberBuilder IVY_LIST_BUILDER = new ListClassMemberBuilder()
  {
    // Builds the constructor list for the given list class; it always holds exactly one entry, the
    // no-argument constructor.
    @Override
    protected java.util.List<IIvyConstructor> createIvyConstructors(IIvyClass<?> ivyClass, IIvyScriptClassRepository repository)
    {
      // The builder is static and shared, so it must only be handed a JavaListClass, never some
      // other Ivy class.
      assert ivyClass instanceof JavaListClass : "Expected list class as argument";

      ArrayList<IIvyConstructor> constrList = new ArrayList<IIvyConstructor>();

      /* List() */
      constrList.add(new IvyConstructor(ivyClass, StaticHelper.typeList(), VisibilityLevel.NOVICE,
              new HelpTextBuilder("Creates a new list instance.")
                .addReturns("new list object")
              .getHelpText())
      {
        @Override
        public Object newInstanceImpl(Object arguments[])
          throws IvyScriptConstructorInvocationException
        {
          // The constructor takes no parameters, so a null or empty argument array is the only
          // valid input.
          assert arguments == null || arguments.length == 0;
          try
          {
            // The new list comes from the Ivy class the builder was called with, not from a fixed
            // Java constructor.
            return ivyClass.newInstance();
          }
          catch (IvyScriptInitializationException e)
          {
            // Initialization failures are rewrapped so that callers see a constructor invocation
            // error naming this constructor, with the original cause kept.
            throw new IvyScriptConstructorInvocationException(this, e);
          }
        }
      });

      return constrList;
    }
  };

  private static final Class<?> LIST_CLASS = List.class;

  /**
   * Creates the Ivy class of <code>List&lt;M&gt;</code>.
   * @param memberClass type of the elements in the collection.
   */
  public ListClass(IIvyClass<M> memberClass, IIvyScriptClassRepository repository)
  {
    // Every ListClass passes the same static builder, so all list classes get the same constructor
    // set.
    super(LIST_CLASS, memberClass, IVY_LIST_BUILDER, repository);
  }

  @Override
  public String getDataClassFieldTypeName()
  {
    // If the member class is the repository's Object class the name is plain "List"; otherwise the
    // member's own name is nested, e.g. String members give "List<String>".
    return
            getMemberClass() == getRepository().getObjectClass()? "List" :
            ("List<"+getMemberClass().getDataClassFieldTypeName()+">");
  }
}
