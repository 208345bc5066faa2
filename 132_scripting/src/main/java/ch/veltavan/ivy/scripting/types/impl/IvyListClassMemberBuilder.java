/*
 * Gives list classes one script constructor that takes no arguments, and inherits every list
 * method from JavaListClass.ListClassMemberBuilder. The constructor creates its instance through
 * the owning class's newInstance.
 */
package ch.veltavan.ivy.scripting.types.impl;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptConstructorInvocationException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptInitializationException;
import ch.veltavan.ivy.scripting.help.HelpTextBuilder;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyConstructor;
import ch.veltavan.ivy.scripting.types.classmembers.impl.IvyConstructor;
import ch.veltavan.ivy.scripting.util.StaticHelper;

import java.util.List;

class IvyListClassMemberBuilder extends JavaListClass.ListClassMemberBuilder
{
  @Override
  public List<IIvyConstructor> buildIvyConstructors(final IIvyClass<?> ivyClass, IIvyScriptClassRepository repository)
  {
    // The empty type list means the constructor accepts no arguments, and the arguments array is
    // never read.
    return java.util.List.of(new IvyConstructor(ivyClass, StaticHelper.typeList(), 
        new HelpTextBuilder("Creates a new list instance.").addReturns("new list object").getHelpText())
    {
      @Override
      public Object newInstanceImpl(Object[] arguments) throws IvyScriptConstructorInvocationException
      {
        try
        {
          return ivyClass.newInstance();
        }
        catch (IvyScriptInitializationException e)
        {
          // A failed initialization is rethrown as a constructor invocation failure that names
          // this constructor as its source.
          throw new IvyScriptConstructorInvocationException(this, e);
        }
      }
    });
  }
}
