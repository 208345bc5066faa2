/*
 * Supplies adapter rules between Java arrays and the scripting List type, in both directions. A
 * pair is judged by building a list meta type from the array class with
 * MetaTypeUtil.metaTypeAsList and checking assignability while ignoring number types; any result
 * other than NOT counts as a match. Array2ListAdapterRule wraps an array with List.forArray.
 * List2ArrayAdapterRule turns a list into an array with asArray. Only the array-to-list direction
 * is offered as a default rule for a single type.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.objects.util.MetaTypeUtil;
import ch.veltavan.ivy.scripting.types.IIvyAdapterRule;
import ch.veltavan.ivy.scripting.types.IIvyAdapterRuleProvider;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

public class ArrayAdapterRulesProvider implements IIvyAdapterRuleProvider {

    @Override
    @SuppressWarnings("rawtypes")
    public boolean hasDefaultRule(MetaType<?> mt) {

        Class javaClass = mt.getJavaClass();
        // A null Java class or a non-array class gets no default rule.
        if (javaClass != null && javaClass.isArray()) {
            return true;
        }
        return false;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public <S> IIvyAdapterRule<S, ?> getDefaultRule(MetaType<S> mt) {
        // The default rule maps the array to its list form from metaTypeAsList. Returns null when
        // hasDefaultRule rejects the type.
        return hasDefaultRule(mt) ? Array2ListAdapterRule.forArrayClass((Class) mt.getJavaClass()) : null;
    }

    @Override
    public <S, T> IIvyAdapterRule<S, T> getRule(MetaType<S> mt1, MetaType<T> mt2) {

        // An array source with a list target goes to Array2ListAdapterRule. Every other pair is
        // handed to List2ArrayAdapterRule, which returns null unless the source is a list and the
        // target an array.
        if (mt1.getJavaClass() != null && mt1.getJavaClass().isArray() && (mt2 instanceof MetaType.MetaTypeList)) {
            IIvyAdapterRule<S, T> rule = Array2ListAdapterRule.getRule(mt1, mt2);
            // Array2ListAdapterRule.getRule only checked assignability with number types ignored.
            // This adds the plain isAssigneableFrom test of mt2 against the rule's target type, so
            // a number-only match is dropped here.
            if (rule != null && mt2.isAssigneableFrom(rule.getTargetType())) {
                return rule;
            }

        } else {

            IIvyAdapterRule<S, T> rule = List2ArrayAdapterRule.getRule(mt1, mt2);
            if (rule != null) {
                return rule;
            }
        }
        return null;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean hasRule(MetaType<?> mt1, MetaType<?> mt2) {
        Class javaClassMt1 = mt1.getJavaClass();
        // Array to list: true when the target list accepts the array's list form. Any result other
        // than NOT counts, so a match that ignores number types is enough.
        if (javaClassMt1 != null && javaClassMt1.isArray() && (mt2 instanceof MetaType.MetaTypeList)) {
            MetaType list1 = MetaTypeUtil.metaTypeAsList(javaClassMt1);
            if (MetaType.Assignable.NOT != mt2.isAssigneableIgnoringNumberTypesFrom(list1)) {
                return true;
            }
            return false;
        }
        Class javaClassMt2 = mt2.getJavaClass();
        // List to array: the array's list form must accept the source list under the same
        // number-ignoring test.
        if ((mt1 instanceof MetaType.MetaTypeList) && (javaClassMt2 != null) && javaClassMt2.isArray()) {
            MetaType list2 = MetaTypeUtil.metaTypeAsList(javaClassMt2);
            if (MetaType.Assignable.NOT != list2.isAssigneableIgnoringNumberTypesFrom(mt1)) {
                return true;
            }

        }
        return false;
    }

    /**
     * Wraps a Java array of type A as a scripting List, returned as L.
     */
    static class Array2ListAdapterRule<A, L> extends AbstractIvyAdapterRule<A, L> {

        public static <A> Array2ListAdapterRule<A, ?> forArrayClass(Class<A> arrayClass) {
            // The target meta type is derived from the array class itself. For example, an array
            // of String gives the list form that metaTypeAsList builds for it. The cast to
            // MetaType<Object> fits the wildcard list type.
            return new Array2ListAdapterRule<A, Object>(MetaType.valueOfType(arrayClass), (MetaType<Object>) MetaTypeUtil.metaTypeAsList(arrayClass));
        }

        private Array2ListAdapterRule(MetaType<A> arraytype, MetaType<L> listType) {
            super(arraytype, listType);
        }

        /**
         * Returns null for a source without an array class, or when mtTo rejects the array's list
         * form. On a match, mtTo itself becomes the rule's target type.
         */
        public static <A, L> Array2ListAdapterRule<A, L> getRule(MetaType<A> mtFrom, MetaType<L> mtTo) {
            if (mtFrom.getJavaClass() != null && mtFrom.getJavaClass().isArray()) {
                MetaType mtList = MetaTypeUtil.metaTypeAsList(mtFrom.getJavaClass());
                if (MetaType.Assignable.NOT != mtTo.isAssigneableIgnoringNumberTypesFrom(mtList)) {
                    return new Array2ListAdapterRule<A, L>(mtFrom, mtTo);
                }
            }
            return null;
        }

        @Override
        public L mapInternal(A array) {
            @SuppressWarnings({ "rawtypes", "unchecked" })
            List<?> list = List.forArray((Object) array);
            return (L) list;
        }

    }

    /**
     * Converts a scripting List back to a Java array whose class is the target meta type's Java
     * class.
     */
    private static class List2ArrayAdapterRule<L, A> extends AbstractIvyAdapterRule<L, A> {

        public static <L, A> List2ArrayAdapterRule<L, A> getRule(MetaType mtFrom, MetaType mtTo) {
            // A source that is not a list meta type has no rule.
            if (!(mtFrom instanceof MetaType.MetaTypeList)) {
                return null;
            }
            Class<A> arrayClass = mtTo.getJavaClass();

            // The target must have a Java class that is an array class.
            if (arrayClass == null || !arrayClass.isArray()) {
                return null;
            }

            MetaType metaTypeArray = MetaTypeUtil.metaTypeAsList(arrayClass);
            // The list form of the target array must accept the source list, with number types
            // ignored.
            if (MetaType.Assignable.NOT == metaTypeArray.isAssigneableIgnoringNumberTypesFrom(mtFrom)) {
                return null;
            }
            return new List2ArrayAdapterRule<L, A>(mtFrom, mtTo);
        }

        private List2ArrayAdapterRule(MetaType<L> listType, MetaType<A> arrayType) {
            super(listType, arrayType);
        }

        @Override
        protected A mapInternal(L ivyList) {
            // asArray receives the concrete array class, for example String[].class, so the result
            // has that runtime type.
            Object array = ((List<?>) ivyList).asArray(getTargetType().getJavaClass());
            return (A) array;
        }

    }

}
