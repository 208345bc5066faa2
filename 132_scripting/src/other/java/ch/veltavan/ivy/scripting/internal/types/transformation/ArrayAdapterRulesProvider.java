/*
 * Supplies the adapter rules that turn Java arrays into Ivy List objects and Ivy lists back into
 * arrays, for a type system that asks providers whether and how one MetaType can be mapped to
 * another. hasRule and getRule branch the same way: an array source with a list target goes to
 * Array2ListAdapterRule, and every other pair is handed to List2ArrayAdapterRule, which returns
 * null unless the source is a list and the target an array. Fit is judged by turning the array
 * class into its list MetaType and asking isAssigneableIgnoringNumberTypesFrom, so numeric element
 * types need not match exactly. Rule objects are built anew on each request; only the provider is
 * shared as SINGLETON.
 */
package ch.veltavan.ivy.scripting.internal.types.transformation;

import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.objects.util.MetaTypeUtil;
import ch.veltavan.ivy.scripting.types.IIvyAdapterRule;
import ch.veltavan.ivy.scripting.types.IIvyAdapterRuleProvider;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

public class ArrayAdapterRulesProvider implements IIvyAdapterRuleProvider {

	public final static ArrayAdapterRulesProvider SINGLETON = new ArrayAdapterRulesProvider();
	
	/*package private*/ ArrayAdapterRulesProvider() {}
	
	@Override
	public boolean hasDefaultRule(MetaType<?> sourceType) {
		// getJavaClass may return null for some MetaTypes, so it is tested before isArray is
		// called.
		final Class<?> javaClass = sourceType.getJavaClass();
		if (javaClass != null && javaClass.isArray())
			return true;
		return false;
	}

	@Override
	public <S> IIvyAdapterRule<S, ?> getDefaultRule(MetaType<S> arrayType) {
		// For an array type the default rule maps to the list MetaType derived from that same
		// array class; a non-array type gets null.
		return hasDefaultRule(arrayType) ? Array2ListAdapterRule.forArrayClass(arrayType.getJavaClass()) : null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <S, T> IIvyAdapterRule<S, T> getRule(MetaType<S> sourceType, MetaType<T> targetType) {
		// In this branch a found rule must also have a target type the requested target accepts;
		// if not, null is returned and the list-to-array path is not tried.
		if (sourceType.getJavaClass() != null && sourceType.getJavaClass().isArray() && targetType instanceof MetaType.MetaTypeList) {
			IIvyAdapterRule rule = Array2ListAdapterRule.getRule(sourceType, targetType);
			if (rule != null && targetType.isAssigneableFrom(rule.getTargetType()))
				return rule;
		}
		else {
			final IIvyAdapterRule rule = List2ArrayAdapterRule.getRule(sourceType, targetType);
			if (rule != null)
				return rule;
		}
		return null;
	}

	@Override
	public boolean hasRule(MetaType<?> sourceType, MetaType<?> targetType) {
		final Class<?> sourceClass = sourceType.getJavaClass();
		if (sourceClass != null && sourceClass.isArray() && targetType instanceof MetaType.MetaTypeList) {
			final MetaType<?> sourceAsList = MetaTypeUtil.metaTypeAsList(sourceClass);
			// Any answer other than NOT counts as a match, so partial assignability is enough for
			// hasRule to say yes.
			return MetaType.Assignable.NOT != targetType.isAssigneableIgnoringNumberTypesFrom(sourceAsList);
		}
		else {
			final Class<?> targetClass = targetType.getJavaClass();
			// Reverse direction: a list source and an array target, where the array's list
			// MetaType must accept the source list type.
			if (sourceType instanceof MetaType.MetaTypeList && targetClass != null && targetClass.isArray()) {
				final MetaType<?> targetAsList = MetaTypeUtil.metaTypeAsList(targetClass);
				return MetaType.Assignable.NOT != targetAsList.isAssigneableIgnoringNumberTypesFrom(sourceType);
			}
		}
		
		return false;
	}

	/**
	 * Wraps an array as an Ivy List through List.forArray.
	 */
	static class Array2ListAdapterRule<A,L> extends AbstractIvyAdapterRule<A,L> {

		public static <A> Array2ListAdapterRule<A, ?> forArrayClass(Class<A> arrayClass) {
			// Precondition is an array class; it is only checked when assertions are enabled.
			assert arrayClass.isArray();
			return new Array2ListAdapterRule(
					MetaType.valueOfType(arrayClass),
					MetaTypeUtil.metaTypeAsList(arrayClass));
		}
		
		public static<A,L> Array2ListAdapterRule<A, L> getRule(MetaType<A> sourceType, MetaType<L> targetType) {
			if (sourceType.getJavaClass() != null && sourceType.getJavaClass().isArray()) {
				final MetaType<?> sourceAsList = MetaTypeUtil.metaTypeAsList(sourceType.getJavaClass());
				if (MetaType.Assignable.NOT != targetType.isAssigneableIgnoringNumberTypesFrom(sourceAsList))
					return new Array2ListAdapterRule<A,L>(sourceType, targetType);
			}
			return null;
		}
		
		private Array2ListAdapterRule(MetaType<A> arrayType, MetaType<L> listType) {
			super(arrayType, listType);
		}
		
		@Override
		public L mapInternal(A array) {
			assert getSourceType().isInstance(array);
			assert array.getClass().isArray();
			// The cast to L is unchecked; the assertions around it test the source and result
			// types only when assertions are on.
			final L list = (L)List.forArray(array);
			assert getTargetType().isInstance(list);
			return list;
		}
	}


	/**
	 * Converts an Ivy List into an array whose class is taken from the target MetaType.
	 */
	private static class List2ArrayAdapterRule<L,A> extends AbstractIvyAdapterRule<L,A> {

		public static<L, A> List2ArrayAdapterRule<L, A> getRule(MetaType sourceType, MetaType targetType) {
			if (!(sourceType instanceof MetaType.MetaTypeList))
				return null;
			Class<A> arrayClass = targetType.getJavaClass();
			if (arrayClass == null || !arrayClass.isArray())
				return null;

			final MetaType targetAsList = MetaTypeUtil.metaTypeAsList(arrayClass);
			if (MetaType.Assignable.NOT == targetAsList.isAssigneableIgnoringNumberTypesFrom(sourceType))
				return null;
			
			return new List2ArrayAdapterRule<L, A>(sourceType, targetType);
		}
		
		private List2ArrayAdapterRule(MetaType<L> listType, MetaType<A> arrayType) {
			super(listType, arrayType);
		}
		
		@Override
		protected A mapInternal(L ivyList) {
			assert getSourceType().isInstance(ivyList) : "Rule '" + toString() + "' does not expect argument of type " + ivyList.getClass().getName();
			assert ivyList instanceof List;
			// asArray receives the target's Java class, so the element type of the result follows
			// the requested array type.
			final A array = (A)((List<?>)ivyList).asArray(getTargetType().getJavaClass());
			assert getTargetType().isInstance(array);
			assert array.getClass().isArray();
			return array;
		}
	}

}
