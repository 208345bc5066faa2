/*
 * Makes Jackson create scripting List instances with their element type set when it deserializes
 * into a List-typed target. setupModule adds a value instantiator lookup that replaces Jackson's
 * default instantiator with IvyListInstantiator when the target class is List or a subclass
 * described as a CollectionType. Every other type keeps the default. The instantiator reads the
 * declared element type and, for nested lists, turns it into a MetaType through the recursive
 * handleInnerCollection.
 */
package ch.veltavan.ivy.business.data.store.serializer.restricted.jackson.modules.scripting;

import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.util.MetaType;

import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.deser.ValueInstantiator;
import com.fasterxml.jackson.databind.deser.ValueInstantiators;
import com.fasterxml.jackson.databind.deser.std.StdValueInstantiator;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.type.CollectionType;

import java.io.IOException;

public class IvyListModule extends SimpleModule
{
  @Override
  public void setupModule(SetupContext context)
  {
    super.setupModule(context);
    context.addValueInstantiators(new ValueInstantiators.Base()
    {
      @Override
      public ValueInstantiator findValueInstantiator(DeserializationConfig config, BeanDescription beanDesc,
              ValueInstantiator defaultInstantiator)
      {
        Class<?> raw = beanDesc.getBeanClass();
        if (List.class.isAssignableFrom(raw))
        {
          // Only a StdValueInstantiator can be copied by the IvyListInstantiator constructor, and
          // only a CollectionType exposes the element type it needs.
          if ((defaultInstantiator instanceof StdValueInstantiator) && (beanDesc.getType() instanceof CollectionType))
          {
            return new IvyListInstantiator((StdValueInstantiator) defaultInstantiator, (CollectionType) beanDesc.getType());
          }
        }
        return defaultInstantiator;
      }
    });
  }

  public static class IvyListInstantiator extends StdValueInstantiator
  {
    private CollectionType collectionType;

    public IvyListInstantiator(StdValueInstantiator src, CollectionType collectionType)
    {
      super(src);
      this.collectionType = collectionType;
    }

    @Override
    public Object createUsingDefault(DeserializationContext ctxt) throws IOException
    {
      // For a target of List<List<String>> the element type is itself a collection, so the member
      // type comes from handleInnerCollection; for List<String> the branch is skipped and
      // List.create gets String.class.
      JavaType innerType = collectionType.containedType(0);
      if (innerType instanceof CollectionType)
      {
        MetaType<?> memberType = handleInnerCollection((CollectionType) innerType);
        return List.create(memberType);
      }
      return List.create(innerType.getRawClass());
    }

    private static MetaType<?> handleInnerCollection(CollectionType innerCol)
    {
      // A nested collection other than the scripting List is kept as its raw class. For
      // List<List<List<Integer>>> the recursion yields listOf(listOf(Integer.class)) as the member
      // type.
      if (innerCol.getRawClass() != List.class)
      {
        return MetaType.valueOfType(innerCol.getRawClass());
      }
      JavaType innerType = innerCol.containedType(0);
      if (innerType instanceof CollectionType)
      {
        return MetaType.listOf(handleInnerCollection((CollectionType) innerType));
      }
      return MetaType.listOf(innerType.getRawClass());
    }
  }
}
