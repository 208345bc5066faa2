/*
 * Hooks into Jackson's value instantiator lookup so that collections typed as the scripting List
 * are created with List.create and their element type. Nested scripting Lists are described
 * recursively with MetaType.listOf.
 */
package ch.veltavan.ivy.scripting.objects.jackson;

import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.util.MetaType;

import tools.jackson.databind.BeanDescription;
import tools.jackson.databind.DeserializationConfig;
import tools.jackson.databind.DeserializationContext;
import tools.jackson.databind.JacksonModule;
import tools.jackson.databind.JavaType;
import tools.jackson.databind.deser.ValueInstantiator;
import tools.jackson.databind.deser.ValueInstantiators;
import tools.jackson.databind.deser.std.StdValueInstantiator;
import tools.jackson.databind.module.SimpleModule;
import tools.jackson.databind.type.CollectionType;

/**
 * Allows any List.class to be de-serialized into a list of the declared member types.
 * 
 * The default value instantiator of List types is replaced with one that creates
 * our List.class when Jackson asks to create a Collection. Within this creation the
 * inner types are traversed to determine the correct MetaType.
 */
@SuppressWarnings("serial")
public class IvyListModule extends SimpleModule
{
  @Override
  public void setupModule(JacksonModule.SetupContext context)
  {
    // The super call comes first so that whatever SimpleModule registers is still installed before
    // the instantiator hook is added.
    super.setupModule(context);
    context.addValueInstantiators(new ValueInstantiators.Base()
    {
      @Override
      public ValueInstantiator modifyValueInstantiator(DeserializationConfig config,
              final BeanDescription.Supplier beanDescRef,
              ValueInstantiator defaultInstantiator)
      {
        BeanDescription beanDesc = beanDescRef.get();
        Class<?> raw = beanDesc.getBeanClass();
        // All three checks are needed: the replacement copies a StdValueInstantiator through its
        // constructor and reads the element type from a CollectionType. Any other type keeps its
        // default instantiator.
        if (List.class.isAssignableFrom(raw) 
            && defaultInstantiator instanceof StdValueInstantiator
            && beanDesc.getType() instanceof CollectionType)
        {
          return new IvyListInstantiator(
              (StdValueInstantiator) defaultInstantiator,
              (CollectionType) beanDesc.getType());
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
    {
      // Example: for List<List<String>> the element is the CollectionType of List<String>, so
      // handleInnerCollection returns MetaType.listOf(String.class) and List.create gets that
      // MetaType.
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
      // A nested collection whose raw class is not exactly the scripting List becomes a MetaType
      // of its raw class only, and its own element type is not carried into the MetaType.
      if (innerCol.getRawClass() != List.class)
      {
        return MetaType.valueOfType(innerCol.getRawClass());
      }
      JavaType innerType = innerCol.containedType(0);
      if (innerType instanceof CollectionType)
      {
        // Recursion continues while elements are scripting Lists, adding one listOf layer per
        // level of nesting.
        return MetaType.listOf(handleInnerCollection((CollectionType) innerType));
      }
      return MetaType.listOf(innerType.getRawClass());
    }
  }
  
}
