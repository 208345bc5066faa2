/*
 * Supplies rules between Java java.util.List types and the scripting List type, and offers no
 * default rule for a single type. hasRuleJava2Ivy is the shared test. It is called with its
 * arguments in either order to tell Java-to-scripting pairs from scripting-to-Java pairs. getRule
 * returns a JavaList2IvyListAdapterRule for the first kind and an IvyList2JavaAdapterRule for the
 * second. For the reverse direction, hasRule also requires that the Java list class can be
 * instantiated.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.types.IIvyAdapterRule;
import ch.veltavan.ivy.scripting.types.IIvyAdapterRuleProvider;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;
import ch.veltavan.log.Logger;

import java.util.List;

/**
 * Default implementation for {@link List} objects.
 */
public class ListAdapterRulesProvider implements IIvyAdapterRuleProvider {

    @Override
    public boolean hasDefaultRule(MetaType<?> mt) {
        //no rule
        return false;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public <S> IIvyAdapterRule<S, ?> getDefaultRule(MetaType<S> mt) {
        //no rule
        return null;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean hasRule(MetaType<?> mt1, MetaType<?> mt2) {
        // mt1 is the Java list and mt2 the scripting list.
        if (hasRuleJava2Ivy(mt1, mt2)) {
            return true;
        }
        if (hasRuleJava2Ivy(mt2, mt1)) {
            try {
               // A trial instance is created through the no-argument constructor. An interface
               // such as java.util.List has none and fails, while ArrayList succeeds. Any
               // Throwable, including a null Java class, yields false.
               mt2.getJavaClass().getDeclaredConstructor().newInstance();
               return true;
            } catch (Throwable e) {
               return false;
            }
        }
        return false;
    }

    @SuppressWarnings("rawtypes")
    private static boolean hasRuleJava2Ivy(MetaType<?> javaMt, MetaType<?> ivyMt) {
        
        Class javaClass = javaMt.getJavaClass();
        // The Java side may be any java.util.List class or a list meta type. The other side must
        // be a list meta type whose Java class is exactly the scripting List, so subclasses do not
        // match.
        if ((javaClass != null)
                && (List.class.isAssignableFrom(javaClass) || (javaMt instanceof MetaType.MetaTypeList))
                && (ivyMt instanceof MetaType.MetaTypeList)
                && (ivyMt.getJavaClass() == ch.veltavan.ivy.scripting.objects.List.class))
        {
            return true;
        }
        
        return false;
    }

    @Override
    public <S, T> IIvyAdapterRule<S, T> getRule(MetaType<S> mt1, MetaType<T> mt2) {
        if (hasRuleJava2Ivy(mt1, mt2)) {
           // mt1 is the Java list and mt2 the scripting list, which is passed on as the source and
           // target in that order.
           return new JavaList2IvyListAdapterRule<S, T>(mt1, mt2);
        }
        if (hasRuleJava2Ivy(mt2, mt1)) {
           // Reversed pair: mt1 is the scripting list and becomes the source, and mt2, the Java
           // list, becomes the target.
           return new IvyList2JavaAdapterRule<S, T>(mt1, mt2);
        }
        
        return null;
    }
    
    @SuppressWarnings("rawtypes")
    static class JavaList2IvyListAdapterRule<J, I> extends AbstractIvyAdapterRule<J, I>{
        
        /**
         * Member type of the target scripting list, handed to List.forJavaList on every mapping.
         */
        private final MetaType<?> memberType;

        private JavaList2IvyListAdapterRule(MetaType<J> javaType, MetaType<I> ivyType) {
            super(javaType, ivyType);
            // The cast relies on ivyType being a list meta type, which hasRuleJava2Ivy checks
            // before getRule builds this rule.
            memberType = ((MetaType.MetaTypeList)ivyType).getMemberType();
        }
        

        @Override
        protected I mapInternal(J javaList) {
            // Input that is not a java.util.List, null included, maps to null.
            if (javaList instanceof List) {
                return (I) ch.veltavan.ivy.scripting.objects.List.forJavaList(memberType, (List)javaList); 
            }
            return null;
        }
        
    }
    
    @SuppressWarnings("rawtypes")
    private static class IvyList2JavaAdapterRule<I, J> extends AbstractIvyAdapterRule<I, J>{
        private static final Logger LOGGER = Logger.getPackageLogger(IvyList2JavaAdapterRule.class);
        
        IvyList2JavaAdapterRule(MetaType<I> mt1, MetaType<J> mt2) {
            super(mt1, mt2);
        }
        

        @Override
        @SuppressWarnings("unchecked")
        protected J mapInternal(I ivyList) {
            try {
                // asJavaList receives the target Java class, such as ArrayList. Any exception is
                // logged with this rule and that class, and the rule returns null.
                return  (J) ((ch.veltavan.ivy.scripting.objects.List)ivyList).asJavaList(this.getTargetType().getJavaClass());
            } catch (Exception e) {
                LOGGER.error("Rule {0} can not instantiate list of type {1}", e, this,this.getTargetType().getJavaClass());
                return null;
            }
        }
        
    }

}
