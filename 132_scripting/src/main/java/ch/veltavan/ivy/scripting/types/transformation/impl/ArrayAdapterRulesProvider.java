/*
 * Provides adapter rules that convert between Java arrays and script lists in both directions.
 * hasRule and getRule apply the same tests. An array source with a MetaTypeList target is checked
 * against the array's list form from MetaTypeUtil.metaTypeAsList. A MetaTypeList source with an
 * array target is checked against the target array's list form. A pair counts as convertible
 * unless the number-ignoring assignability check returns NOT.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.objects.util.MetaTypeUtil;
import ch.veltavan.ivy.scripting.types.IIvyAdapterRule;
import ch.veltavan.ivy.scripting.types.IIvyAdapterRuleProvider;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

public class ArrayAdapterRulesProvider implements IIvyAdapterRuleProvider {

	@SuppressWarnings("hiding")
	public static final ArrayAdapterRulesProvider SINGLETON = new ArrayAdapterRulesProvider();

	ArrayAdapterRulesProvider() {
	}

	@Override
	public boolean hasDefaultRule(MetaType<?> sourceType) {
		Class<?> javaClass = sourceType.getJavaClass();
		if (javaClass != null && javaClass.isArray()) {
			return true;
		}
		return false;
	}

	@Override
	public <S> IIvyAdapterRule<S, ?> getDefaultRule(MetaType<S> arrayType) {
		return hasDefaultRule(arrayType) ? Array2ListAdapterRule.forArrayClass(arrayType.getJavaClass()) : null;
	}

	@Override
	public <S, T> IIvyAdapterRule<S, T> getRule(MetaType<S> sourceType, MetaType<T> targetType) {
		// Arrays going to lists use Array2ListAdapterRule; every other pair goes to
		// List2ArrayAdapterRule, which returns null unless the source is a list and the target an
		// array.
		if (sourceType.getJavaClass() != null && sourceType.getJavaClass().isArray()
				&& targetType instanceof MetaType.MetaTypeList) {
			IIvyAdapterRule<S, T> rule = Array2ListAdapterRule.getRule(sourceType, targetType);
			// Besides the number-ignoring check inside Array2ListAdapterRule.getRule, the target
			// must also pass isAssigneableFrom for the rule's target type.
			if (rule != null && targetType.isAssigneableFrom(rule.getTargetType())) {
				return rule;
			}
		} else {
			IIvyAdapterRule<S, T> rule = List2ArrayAdapterRule.getRule(sourceType, targetType);
			if (rule != null) {
				return rule;
			}			
		}
		return null;
	}

	@Override
	public boolean hasRule(MetaType<?> sourceType, MetaType<?> targetType) {
		Class<?> sourceClass = sourceType.getJavaClass();
		if (sourceClass != null && sourceClass.isArray() && targetType instanceof MetaType.MetaTypeList) {
			MetaType<?> sourceAsList = MetaTypeUtil.metaTypeAsList(sourceClass);
			// Any result other than NOT counts as convertible.
			if ( MetaType.Assignable.NOT == targetType.isAssigneableIgnoringNumberTypesFrom(sourceAsList)) {
				return false;
			}
			return true;
		}
		Class<?> targetClass = targetType.getJavaClass();
		if (sourceType instanceof MetaType.MetaTypeList && targetClass != null && targetClass.isArray()) {
			MetaType<?> targetAsList = MetaTypeUtil.metaTypeAsList(targetClass);
			// The direction is reversed here: the array's list form must accept the source list.
			if ( MetaType.Assignable.NOT == targetAsList.isAssigneableIgnoringNumberTypesFrom(sourceType)) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Turns an array into a script list by wrapping it with List.forArray; the result is cast to
	 * the rule's target type.
	 */
	static class Array2ListAdapterRule<A, L> extends AbstractIvyAdapterRule<A, L> {

		public static <A> Array2ListAdapterRule<A, ?> forArrayClass(Class<A> arrayClass) {
			// Builds the default rule, whose target is the list form of the array class itself.
			return new Array2ListAdapterRule<>((MetaType<A>) MetaType.valueOfType(arrayClass),
					MetaTypeUtil.metaTypeAsList(arrayClass));
		}

		/**
		 * Returns a rule only if the source type is an array whose list form
		 * may be assigned to the target type, otherwise null.
		 */
		public static <A, L> Array2ListAdapterRule<A, L> getRule(MetaType<A> sourceType, MetaType<L> targetType) {
			if (sourceType.getJavaClass() != null && sourceType.getJavaClass().isArray()) {
				MetaType<?> sourceAsList = MetaTypeUtil.metaTypeAsList(sourceType.getJavaClass());
				if (MetaType.Assignable.NOT != targetType.isAssigneableIgnoringNumberTypesFrom(sourceAsList)) {
					// The requested target type, not the array's list form, becomes the rule's
					// target.
					return new Array2ListAdapterRule<A, L>(sourceType, targetType);
				}
			}
			return null;
		}
		
		private Array2ListAdapterRule(MetaType<A> arrayType, MetaType<L> listType) {
			super(arrayType, listType);
		}

		@Override
		public L mapInternal(A array) {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			List<?> list = List.forArray(array);
			return (L)list;
		}
	}

	private static class List2ArrayAdapterRule<L, A> extends AbstractIvyAdapterRule<L, A> {
		
		public static <L, A> List2ArrayAdapterRule<L,A> getRule(MetaType sourceType, MetaType targetType) {
			if ( ! (sourceType instanceof MetaType.MetaTypeList)) {
				return null;
			}
			Class<A> arrayClass = targetType.getJavaClass();
			if (arrayClass == null || ! arrayClass.isArray()) {
				return null;
			}
			@SuppressWarnings({ "unchecked", "rawtypes" })
			MetaType<?> targetAsList = MetaTypeUtil.metaTypeAsList(arrayClass);
			if (MetaType.Assignable.NOT == targetAsList.isAssigneableIgnoringNumberTypesFrom(sourceType)) {
				return null;
			}
			return new List2ArrayAdapterRule<L,A>(sourceType, targetType);
		}
		
		private List2ArrayAdapterRule(MetaType<L> listType, MetaType<A> arrayType) {			
			super(listType, arrayType);
		}

		@Override
		protected A mapInternal(L ivyList) {
			@SuppressWarnings("unchecked")
			A array = ((List<?>)ivyList).asArray(getTargetType().getJavaClass());
			return array;
		}
	}

}
