/*
 * Declares the lookup contract for the built-in script types. It has one getter per system class,
 * each returning an IIvyClass typed with the Java value class it stands for, plus the list of
 * classes visible to scripts and four predicates that classify a given IIvyClass.
 */
package ch.veltavan.ivy.scripting.system;

import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.scripting.objects.File;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.objects.Tree;
import ch.veltavan.ivy.scripting.objects.Xml;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.List;

/**
 * Defines required system classes in the Ivy script.
 * Should be available through all implementation classes of IIvyScriptClassRepository.
 */
public interface ISystemClasses {

	List<IIvyClass<?>> getVisibleSystemClasses();

	IIvyClass<CompositeObject> getAnyCompositeObjectClass();

	IIvyClass<Number> getNumberClass();

	IIvyClass<Object> getObjectClass();

	IIvyClass<Boolean> getBooleanClass();

	IIvyClass<Integer> getIntegerClass();

	IIvyClass<String> getStringClass();

	IIvyClass<Time> getTimeClass();

	IIvyClass<Date> getDateClass();

	IIvyClass<DateTime> getDateTimeClass();

	IIvyClass<Character> getCharacterClass();

	/**
	 * Typed with Object, like getObjectClass, so the generic parameter alone does not tell the
	 * null type and the object type apart.
	 */
	IIvyClass<Object> getNullClass();

	IIvyClass<Binary> getBinaryClass();

	IIvyClass<File> getFileClass();

	IIvyClass<Duration> getDurationClass();

	IIvyClass<BusinessDuration> getBusinessDurationClass();

	IIvyClass<Xml> getXmlClass();

	IIvyClass<Tree> getTreeClass();

	IIvyClass<Recordset> getRecordsetClass();

	/**
	 * Written with its full package name, so this Record cannot be confused with java.lang.Record.
	 */
	IIvyClass<ch.veltavan.ivy.scripting.objects.Record> getRecordClass();


	/**
	 * This and the three predicates below each take an IIvyClass and answer whether it belongs to
	 * the named category; which classes qualify is decided by the implementing repository.
	 */
	boolean isIvyBaseType(IIvyClass<?> type);

	boolean isIvyNumberType(IIvyClass<?> type);

	boolean isIvyStructuredBaseType(IIvyClass<?> type);

	boolean isCompositeObjectClass(IIvyClass<?> type);

}
