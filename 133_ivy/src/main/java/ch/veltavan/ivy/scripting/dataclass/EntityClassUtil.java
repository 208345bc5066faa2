/*
 * Decides which field modifiers, JPA associations and mapped-by targets an entity class field may
 * have, and derives the column name, properties text and length shown for it. Type names are
 * resolved to Java classes through ITypeAnalyser. Those classes are then checked against fixed
 * sets of allowed classes and against the jakarta.persistence @Entity annotation. The modifier
 * rules depend on the field's other modifiers, since ID and VERSION exclude each other and the
 * column constraints, so cleanupModifiers and isValid test each modifier against the whole set.
 * Mapped-by support reflects over the target entity's declared fields, looking for a
 * back-reference typed with the owning data class.
 */
package ch.veltavan.ivy.scripting.dataclass;

import ch.veltavan.ivy.scripting.dataclass.restricted.codegen.IvyScriptFieldInfoUtil;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.streamInOut.ITypeAnalyser;

import jakarta.persistence.Entity;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToOne;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class EntityClassUtil {
	/**
	 * Value classes a PERSISTENT field may have besides entities and entity collections. Lookup is
	 * by exact class, so subclasses and primitives such as int do not match.
	 */
	private static Set<Class<?>> persistenceClasses = new HashSet<>(15);
	/**
	 * Filled once in the static block and only read afterwards. VERSION is allowed only when the
	 * field's exact class is in this set.
	 */
	private static Set<Class<?>> versionClasses;
	/**
	 * ID, and through it GENERATED, is allowed only when the field's exact class is in this set.
	 */
	private static Set<Class<?>> idClasses;

	static {
		persistenceClasses.add(Boolean.class);
		persistenceClasses.add(String.class);
		persistenceClasses.add(Short.class);
		persistenceClasses.add(Integer.class);
		persistenceClasses.add(Long.class);
		persistenceClasses.add(Float.class);
		persistenceClasses.add(Double.class);
		persistenceClasses.add(BigInteger.class);
		persistenceClasses.add(BigDecimal.class);
		persistenceClasses.add(Date.class);
		persistenceClasses.add(DateTime.class);
		persistenceClasses.add(Time.class);
		persistenceClasses.add(java.sql.Date.class);
		persistenceClasses.add(java.sql.Time.class);
		persistenceClasses.add(Timestamp.class);
		persistenceClasses.add(java.util.Date.class);
		versionClasses = new HashSet<>(5);
		versionClasses.add(Short.class);
		versionClasses.add(Integer.class);
		versionClasses.add(Long.class);
		versionClasses.add(Timestamp.class);
		idClasses = new HashSet<>(5);
		idClasses.add(String.class);
		idClasses.add(Integer.class);
		idClasses.add(Long.class);
	}

	/**
	 * Resolves the field's type name to a class, using Object when it is unknown, and to its
	 * element class. It then delegates with the field's current modifier set.
	 */
	public static boolean isModifierPossible(DataClassFieldModifier modifier, IEntityClassField field,
			ITypeAnalyser typeAnalyser) {
		Class<?> typeClass = getClass(field.getType(), typeAnalyser);
		return isModifierPossible(modifier, field.getModifiers(), typeClass,
				typeAnalyser.loadMemberJavaClass(field.getType()));
	}

	/**
	 * Lets callers test a type name and a modifier set that need not belong to a stored field.
	 */
	public static boolean isModifierPossible(DataClassFieldModifier modifier, Set<DataClassFieldModifier> modifiers,
			String typeName, ITypeAnalyser typeAnalyser) {
		return isModifierPossible(modifier, modifiers, getClass(typeName, typeAnalyser),
				typeAnalyser.loadMemberJavaClass(typeName));
	}

	/**
	 * modifiers is the whole current set and may already contain modifier. For example, ID on
	 * Integer with {ID} gives true, and ID on Long with {VERSION} gives false. GENERATED needs ID
	 * in the set and ID possible, so it passes for a String id but not a Double one. NOT_NULLABLE,
	 * UNIQUE, NOT_UPDATEABLE and NOT_INSERTABLE ignore the type and are refused only beside ID or
	 * VERSION.
	 */
	public static boolean isModifierPossible(DataClassFieldModifier modifier, Set<DataClassFieldModifier> modifiers,
			Class<?> typeClass, Class<?> memberClass) {
		switch (modifier) {
		case PERSISTENT:
			return isPersistencableClass(typeClass, memberClass);
		case ID:
			if (modifiers.contains(DataClassFieldModifier.VERSION)) {
				return false;
			}
			if (idClasses.contains(typeClass)) {
				return true;
			}
			return false;
		case GENERATED:
			if (modifiers.contains(DataClassFieldModifier.ID) && isModifierPossible(DataClassFieldModifier.ID,
					modifiers, typeClass, memberClass)) {
				return true;
			}
			return false;
		case NOT_NULLABLE:
		case UNIQUE:
		case NOT_UPDATEABLE:
		case NOT_INSERTABLE:
			if (modifiers.contains(DataClassFieldModifier.ID)
					|| modifiers.contains(DataClassFieldModifier.VERSION)) {
				return false;
			}
			return true;
		case VERSION:
			if (modifiers.contains(DataClassFieldModifier.ID)) {
				return false;
			}
			if (versionClasses.contains(typeClass)) {
				return true;
			}
			return false;
		}
		// Reached only for a constant the switch has no case for, which is then refused.
		return false;
	}

	/**
	 * With Object, which stands for an unresolved type, all three tests fail.
	 */
	public static boolean isPersistencableClass(Class<?> typeClass, Class<?> memberClass) {
		if (isEntityClass(typeClass)) {
			return true;
		}
		if (persistenceClasses.contains(typeClass)) {
			return true;
		}
		if (isCollectionWithEntityMemberClass(typeClass, memberClass)) {
			return true;
		}
		return false;
	}

	/**
	 * PERSISTENT is skipped, so it stays even on a type that cannot be persisted. Every other
	 * modifier that the current combination makes impossible is removed.
	 */
	public static void cleanupModifiers(IEntityClassField field, ITypeAnalyser typeAnalyser) {
		Set<DataClassFieldModifier> modifiers = field.getModifiers();
		Class<?> typeClass = getClass(field.getType(), typeAnalyser);
		Class<?> memberClass = typeAnalyser.loadMemberJavaClass(field.getType());
		for (DataClassFieldModifier modifier : modifiers) {
			if (modifier == DataClassFieldModifier.PERSISTENT) {
				continue;
			}
			if (!isModifierPossible(modifier, modifiers, typeClass, memberClass)) {
				field.removeModifier(modifier);
			}
		}
	}

	/**
	 * Unlike cleanupModifiers, this also checks PERSISTENT and stops at the first impossible
	 * modifier. An empty set is valid.
	 */
	public boolean isValid(IEntityClassField field, ITypeAnalyser typeAnalyser) {
		Set<DataClassFieldModifier> modifiers = field.getModifiers();
		Class<?> typeClass = getClass(field.getType(), typeAnalyser);
		Class<?> memberClass = typeAnalyser.loadMemberJavaClass(field.getType());
		for (DataClassFieldModifier modifier : modifiers) {
			if (!isModifierPossible(modifier, modifiers, typeClass, memberClass)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns an empty list for non-persistent fields; otherwise it returns the associations whose
	 * rule holds, in enum declaration order. Here an unresolved type loads without the Object
	 * fallback, and the null checks below reject it.
	 */
	public static List<EntityClassFieldAssociation> getPossibleAssociations(IEntityClassField field,
			ITypeAnalyser typeAnalyser) {
		List<EntityClassFieldAssociation> associations = new ArrayList<>();
		if (field.hasModifier(DataClassFieldModifier.PERSISTENT)) {
			Class<?> typeClass = typeAnalyser.loadJavaClass(field.getType());
			Class<?> memberClass = typeAnalyser.loadMemberJavaClass(field.getType());
			for (EntityClassFieldAssociation association : EntityClassFieldAssociation.values()) {
				if (isAssociationPossible(association, typeClass, memberClass)) {
					associations.add(association);
				}
			}
		}
		return associations;
	}

	public static boolean isAssociationPossible(EntityClassFieldAssociation association, Class<?> typeClass,
			Class<?> memberClass) {
		return switch (association) {
		case ONE_TO_ONE -> isEntityClass(typeClass);
		case ONE_TO_MANY -> isCollectionWithEntityMemberClass(typeClass, memberClass);
		case MANY_TO_ONE -> isEntityClass(typeClass);
		};
	}

	/**
	 * Null-safe. For a Collection type the element class decides; for any other type the result is
	 * false.
	 */
	public static boolean isCollectionWithEntityMemberClass(Class<?> typeClass, Class<?> memberClass) {
		if (typeClass != null && Collection.class.isAssignableFrom(typeClass)) {
			return isEntityClass(memberClass);
		}
		return false;
	}

	/**
	 * A null class gives false.
	 */
	public static boolean isEntityClass(Class<?> typeClass) {
		if (typeClass != null) {
			if (typeClass.getAnnotation(Entity.class) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Falls back to Object so the rules never get null. Object is in none of the sets and is not
	 * an entity.
	 */
	private static Class<?> getClass(String typeName, ITypeAnalyser typeAnalyser) {
		final Class<?> javaClass = typeAnalyser.loadJavaClass(typeName);
		if (javaClass != null) {
			return javaClass;
		}
		return Object.class;
	}

	/**
	 * Gives an empty string for fields that have no column of their own.
	 */
	public static String getPropertiesString(IEntityClassField field) {
		if (isDatabaseColumn(field)) {
			Set<DataClassFieldModifier> modifiers = field.getModifiers();
			return getPropertiesString(modifiers);
		}
		return "";
	}

	/**
	 * ONE_TO_MANY never has a column. ONE_TO_ONE has none when a mapped-by name is given, because
	 * the other entity's field then owns the relation.
	 */
	public static boolean isDatabaseColumn(IEntityClassField field) {
		if (!field.hasModifier(DataClassFieldModifier.PERSISTENT)) {
			return false;
		}
		if (field.getAssociation() == EntityClassFieldAssociation.ONE_TO_MANY) {
			return false;
		}
		if (field.getAssociation() == EntityClassFieldAssociation.ONE_TO_ONE
				&& StringUtils.isNotBlank(field.getMappedByFieldName())) {
			return false;
		}
		return true;
	}

	/**
	 * Walks the enum in declaration order, not the set's order, so the output is stable.
	 * PERSISTENT is skipped, and the remaining names from getName() are joined with ", ". Two
	 * modifiers a and b give "a, b" with no leading separator, and an empty set gives "".
	 */
	public static String getPropertiesString(Set<DataClassFieldModifier> modifiers) {
		StringBuilder propertiesBuilder = new StringBuilder();
		for (DataClassFieldModifier modifier : DataClassFieldModifier.values()) {
			if (modifier == DataClassFieldModifier.PERSISTENT) {
				continue;
			}
			if (modifiers.contains(modifier)) {
				if (propertiesBuilder.length() > 0) {
					propertiesBuilder.append(", ");
				}
				propertiesBuilder.append(modifier.getName());
			}
		}
		return propertiesBuilder.toString();
	}

	/**
	 * Length or precision and scale apply only to persistent fields whose type supports one of
	 * them.
	 */
	public static boolean isDatabaseFieldLengthPossible(IEntityClassField field) {
		if (field.hasModifier(DataClassFieldModifier.PERSISTENT)
				&& (isLenghtPossible(field) || isPrecisionAndScalePossible(field))) {
			return true;
		}
		return false;
	}

	public static boolean isLenghtPossible(IEntityClassField field) {
		return IvyScriptFieldInfoUtil.isLenghtPossible(field.getType());
	}

	private static boolean isPrecisionAndScalePossible(IEntityClassField field) {
		return IvyScriptFieldInfoUtil.isPrecisionAndScalePossible(field.getType());
	}

	/**
	 * Yields the type itself if it is an entity, else the element class of an entity collection.
	 * It yields null otherwise, including when the type cannot be loaded.
	 */
	public static Class<?> getMappedByClass(String typeName, ITypeAnalyser typeAnalyser) {
		Class<?> mappedByClass = null;
		final Class<?> typeClass = typeAnalyser.loadJavaClass(typeName);
		if (isEntityClass(typeClass)) {
			mappedByClass = typeClass;
		} else {
			final Class<?> memberClass = typeAnalyser.loadMemberJavaClass(typeName);
			if (isCollectionWithEntityMemberClass(typeClass, memberClass)) {
				mappedByClass = memberClass;
			}
		}
		return mappedByClass;
	}

	public static List<String> getPossibleMappedByFields(IEntityClassField field, String dataClassName,
			ITypeAnalyser typeAnalyser, EntityClassFieldAssociation association) {
		final Class<?> mappedByClass = getMappedByClass(field.getType(), typeAnalyser);
		if (mappedByClass == null) {
			return Collections.emptyList();
		}
		List<String> fields = new ArrayList<>();
		final Class<?> dataClassClass = typeAnalyser.loadJavaClass(dataClassName);
		for (Field mappedByJavaField : mappedByClass.getDeclaredFields()) {
			// only allow fields typed with this data class
			if (!mappedByJavaField.getType().equals(dataClassClass)) {
				continue;
			}
			// avoid self mapping
			if (mappedByClass.equals(dataClassClass) && mappedByJavaField.getName().equals(field.getName())) {
				continue;
			}
			if (association == EntityClassFieldAssociation.ONE_TO_ONE) {
				final OneToOne oneToOne = mappedByJavaField.getAnnotation(OneToOne.class);
				if (oneToOne != null) {
					fields.add(mappedByJavaField.getName());
				}
			} else if (association == EntityClassFieldAssociation.ONE_TO_MANY) {
				final ManyToOne manyToOne = mappedByJavaField.getAnnotation(ManyToOne.class);
				if (manyToOne != null) {
					fields.add(mappedByJavaField.getName());
				}
			}
		}
		return fields;
	}

	/**
	 * Lists the names of every declared field of the mapped-by target, without filtering by type
	 * or annotation. The list is empty when the type has no entity target.
	 */
	public static List<String> getFieldNames(String type, ITypeAnalyser typeAnalyser) {
		final Class<?> mappedByClass = getMappedByClass(type, typeAnalyser);
		if (mappedByClass == null) {
			return Collections.emptyList();
		}
		return Arrays.asList(mappedByClass.getDeclaredFields()).stream().map(Field::getName)
				.collect(Collectors.toList());
	}

	/**
	 * Returns null when no mapped-by name is set or the named field fits; otherwise it returns a
	 * message for the first failing rule. It mirrors getPossibleMappedByFields and adds that a
	 * One-to-One target must not declare mappedBy itself, since both sides would then be inverse.
	 */
	public static String validateMappedBy(IEntityClassField field, String dataClassName, ITypeAnalyser typeAnalyser) {
		final String mappedBy = field.getMappedByFieldName();
		if (StringUtils.isNotBlank(mappedBy)) {
			final String type = field.getType();
			final Class<?> mappedByClass = getMappedByClass(type, typeAnalyser);
			if (mappedByClass == null) {
				return "The type '" + type + "' was not found or is neither an Entity Class nor a collection thereof";
			}
			final String message = "The Attribute '" + mappedBy + "' of the type '" + type + "' ";
			try {
				// Sees only fields declared on the class itself. A missing name throws and becomes
				// the "was not found" message.
				final Field mappedByJavaField = mappedByClass.getDeclaredField(mappedBy);
				final Class<?> dataClassClass = typeAnalyser.loadJavaClass(dataClassName);
				if (!mappedByJavaField.getType().equals(dataClassClass)) {
					return message + "must have this Entity Class as type";
				}
				if (field.getAssociation() == EntityClassFieldAssociation.ONE_TO_ONE) {
					final OneToOne oneToOne = mappedByJavaField.getAnnotation(OneToOne.class);
					if (oneToOne == null) {
						return message + "must have the cardinality 'One-to-One'";
					}
					if (StringUtils.isNotEmpty(oneToOne.mappedBy())) {
						return message + "must not have a 'Mapped by' definition of its own";
					}
				} else if (field.getAssociation() == EntityClassFieldAssociation.ONE_TO_MANY) {
					final ManyToOne manyToOne = mappedByJavaField.getAnnotation(ManyToOne.class);
					if (manyToOne == null) {
						return message + "must have the cardinality 'Many-to-One'";
					}
				}
			} catch (NoSuchFieldException ex) {
				return message + "was not found";
			}
		}
		return null;
	}

	/**
	 * Uses the field name when no database name is set, and returns an empty string for fields
	 * without a column.
	 */
	public static String getDatabaseFieldName(IEntityClassField field) {
		if (isDatabaseColumn(field)) {
			String databaseFieldName = field.getDatabaseFieldName();
			return StringUtils.isNotBlank(databaseFieldName) ? databaseFieldName : field.getName();
		}
		return "";
	}

	/**
	 * Returns the stored length if one is set. Otherwise it returns "255" for length-typed fields
	 * or "19,2" as precision and scale. It returns an empty string when neither applies or the
	 * field is not persistent.
	 */
	public static String getDatabaseFieldLenght(IEntityClassField field) {
		if (isDatabaseFieldLengthPossible(field)) {
			String databaseFieldLength = field.getDatabaseFieldLength();
			if (StringUtils.isNotBlank(databaseFieldLength)) {
				return databaseFieldLength;
			}
			return isLenghtPossible(field) ? "255" : "19,2";
		}
		return "";
	}

}
