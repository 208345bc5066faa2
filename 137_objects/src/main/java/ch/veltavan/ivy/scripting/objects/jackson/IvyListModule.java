/*
 * Jackson module that lets the scripting List type be deserialized as a List that knows its
 * element type. setupModule adds a ValueInstantiators hook that swaps in IvyListInstantiator for
 * List types. That instantiator creates the empty List with an element type taken from the
 * declared generic type, and Jackson then fills it.
 */
package ch.veltavan.ivy.scripting.objects.jackson;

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
    // The base registration runs first, so anything added to this SimpleModule is still installed.
    super.setupModule(context);

    context.addValueInstantiators(new ValueInstantiators.Base()
    {
      @Override
      public ValueInstantiator findValueInstantiator(DeserializationConfig config,
              BeanDescription beanDesc, ValueInstantiator defaultInstantiator)
      {
        Class<?> raw = beanDesc.getBeanClass();
        if (List.class.isAssignableFrom(raw))
        {
          // The replacement is used only when the default instantiator is a StdValueInstantiator
          // that can be copied and the type carries an element type. Otherwise Jackson's own
          // instantiator is kept.
          boolean supported = defaultInstantiator instanceof StdValueInstantiator
                  && beanDesc.getType() instanceof CollectionType;
          if (supported)
          {
            return new IvyListInstantiator((StdValueInstantiator) defaultInstantiator,
                    (CollectionType) beanDesc.getType());
          }
        }
        return defaultInstantiator;
      }
    });
  }

  public static class IvyListInstantiator extends StdValueInstantiator
  {
    private final CollectionType collectionType;

    public IvyListInstantiator(StdValueInstantiator src, CollectionType collectionType)
    {
      super(src);
      this.collectionType = collectionType;
    }

    @Override
    public Object createUsingDefault(DeserializationContext ctxt)
            throws IOException
    {
      // For List<String>, the element type is String and List.create(String.class) is returned. An
      // element that is itself a collection needs a MetaType to describe the nesting.
      JavaType innerType = this.collectionType.containedType(0);
      if (innerType instanceof CollectionType)
      {
        MetaType<?> memberType = handleInnerCollection((CollectionType) innerType);
        return List.create(memberType);
      }
      return List.create(innerType.getRawClass());
    }

    private static MetaType<?> handleInnerCollection(CollectionType innerCol)
    {
      // Only the exact List class is unwrapped; any other collection is described by its raw class
      // alone. For List<List<Integer>>, this receives List<Integer> and returns
      // MetaType.listOf(Integer.class), and each deeper List level wraps one more listOf.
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
