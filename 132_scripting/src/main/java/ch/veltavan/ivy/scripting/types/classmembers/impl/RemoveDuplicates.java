/*
 * Removes, in place, invokables that share a name and argument types with another one in the same
 * list. Each such pair is compared, and chooseWhichToDrop names the loser. Losers are gathered in
 * an identity set and removed together at the end, so the scan never changes the list it iterates.
 * The list passed in is modified directly and must support removeAll.
 */
package ch.veltavan.ivy.scripting.types.classmembers.impl;

import ch.veltavan.ivy.scripting.types.classmembers.IInvokable;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyJavaMethod;
import ch.veltavan.ivy.scripting.types.classmembers.IJavaInvokable;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

final class RemoveDuplicates
{
  private static final Logger LOGGER = Logger.getClassLogger(IvyClassMemberBuilder.class);

  private final List<? extends IInvokable> invokables;

  RemoveDuplicates(List<? extends IInvokable> invokables)
  {
    this.invokables = invokables;
  }
  
  void remove()
  {
    Set<IInvokable> toDelete = Collections.newSetFromMap(new IdentityHashMap<>());
    
    for (IInvokable invokable : invokables)
    {
      // An invokable already chosen for deletion no longer picks others to drop, and is no longer
      // compared against. toDelete goes by identity, as duplicates may be equal.
      if (toDelete.contains(invokable))
      {
        continue;
      }
      List<IInvokable> sameSignature = findSimilar(invokable);
      // One of each pair is dropped, and it may be invokable itself. Comparison continues against
      // the remaining others either way; with A, B and C sharing a signature, A is paired with
      // both B and C.
      for (IInvokable other : sameSignature)
      {
        if (toDelete.contains(other))
        {
          continue;
        }
        toDelete.add(chooseWhichToDrop(invokable, other));
      }
    }
    
    // removeAll asks toDelete.contains for each element, so removal also goes by identity, and an
    // equal but kept entry stays.
    invokables.removeAll(toDelete);
  }

  private List<IInvokable> findSimilar(IInvokable invokableToMatch)
  {
    ArrayList<IInvokable> matchingMethods = new ArrayList<>();
    for (IInvokable method : invokables)
    {
      // Excludes the invokable itself by reference. Each call scans the whole list, so remove is
      // quadratic in the list size.
      if (method != invokableToMatch && equalsNameAndArgTypes(method, invokableToMatch))
      {
        matchingMethods.add(method);
      }
    }
    return matchingMethods;
  }

  private static boolean equalsNameAndArgTypes(IInvokable invokableA, IInvokable invokableB)
  {
    if (invokableA.getName().equals(invokableB.getName()) && invokableA.getArgumentTypes().equals(invokableB.getArgumentTypes()))
    {
      return true;
    }
    return false;
  }
  
  /**
   * Returns the one to drop. A varargs method is kept over a non-varargs one, as it takes more
   * arguments as well. Otherwise the first differing Java parameter decides and the wrapper side is
   * kept, as it takes null as well; for example, m(int) and m(Integer) leave m(Integer).
   */
  private static IInvokable chooseWhichToDrop(IInvokable invokable1, IInvokable invokable2)
  {
    if (!equalsNameAndArgTypes(invokable1, invokable2))
    {
      // Only logged; the choice below still goes ahead.
      LOGGER.error("Should be called only for methods with the same ivy signatures. Methods are: {1} and {2}",
              new Object[] { invokable1, invokable2 });
    }
    if (invokable1 instanceof IJavaInvokable jInvokable1
            && invokable2 instanceof IJavaInvokable jInvokable2)
    {
      // Exactly one side is varargs.
      if (invokable1.isVarArgs() ^ invokable2.isVarArgs())
      {
        return invokable1.isVarArgs() ? invokable2 : invokable1;
      }
      Class<?>[] parTypes1 = jInvokable1.getJavaArgumentTypes();
      Class<?>[] parTypes2 = jInvokable2.getJavaArgumentTypes();
      for (int i = 0; i < parTypes1.length; ++i)
      {
        // The first Java parameter type that differs decides, even when later ones differ as well.
        if (parTypes1[i] != parTypes2[i])
        {
          if (!(parTypes1[i].isPrimitive() ^ parTypes2[i].isPrimitive()))
          {
            // Only logged. When neither or both are primitive, invokable2 is dropped if the first
            // is not primitive.
            LOGGER.error("Exactly one arg type should be primitive, but are {0} and {1}",
                    new Object[] { parTypes1[i], parTypes2[i] });
          }
          return parTypes1[i].isPrimitive() ? invokable1 : invokable2;
        }
      }
      // Every Java parameter type is identical, so the declaring class decides.
      return chooseWhichToDrop(jInvokable1, jInvokable2);
    }
    // When either side is not a Java invokable, the first one is dropped and the second kept.
    LOGGER.info("Two java methods with same signature (" + invokable1 + "), selecting first one");
    return invokable1;
  }

  private static IInvokable chooseWhichToDrop(IJavaInvokable invokable1, IJavaInvokable invokable2)
  {
    if (invokable1 instanceof IIvyJavaMethod jMethod1
            && invokable2 instanceof IIvyJavaMethod jMethod2)
    {
      Class<?> class1 = jMethod1.getJavaMethod().getDeclaringClass();
      Class<?> class2 = jMethod2.getJavaMethod().getDeclaringClass();
      // Drops the method declared higher up the hierarchy. For an Object-declared method against a
      // String-declared one, Object.isAssignableFrom(String) is true, so the Object one goes.
      // Unrelated declaring classes drop invokable2.
      return class1.isAssignableFrom(class2) ? invokable1 : invokable2;
    }
    else
    {
      // just choose one...
      return invokable1;
    }
  }
}
