/*
 * Describes a Java array class as a scripting type: it has no fields and no constructors, only
 * built-in methods such as get, set, size, toList, clone, hidden equality operators and the common
 * object methods. The constructor resolves the member type through the repository first, because
 * the method signatures are built from it, then hands derivation of related array, list and
 * Java-list classes to ListAndArrayMemberClass. Assignability and castInto fall back on
 * IvyAdapterRuleRepository conversions. refreshIntern replaces the Java array class and passes it
 * on to the list-and-array helper, while memberClass and methods stay as built.
 */
package ch.veltavan.ivy.scripting.types.impl;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.help.HelpTextBuilder;
import ch.veltavan.ivy.scripting.help.IConfigurableHelpTextProvider;
import ch.veltavan.ivy.scripting.help.NullHelpText;
import ch.veltavan.ivy.scripting.objects.util.ArrayUtil;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IArrayClass;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IJavaListClass;
import ch.veltavan.ivy.scripting.types.IListClass;
import ch.veltavan.ivy.scripting.types.IvyAdapterRuleRepository;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyConstructor;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;
import ch.veltavan.ivy.scripting.types.classmembers.impl.IvyBuiltInMethod;
import ch.veltavan.ivy.scripting.util.StaticHelper;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ArrayClass<A> implements IArrayClass<A> {

    /**
     * Resolved once from the component type in the constructor; refreshIntern does not update it.
     */
    private final IIvyClass<?> memberClass;
    /**
     * Not final because refreshIntern swaps in a new array class.
     */
    private Class<A> javaClass;
    private final ListAndArrayMemberClass<A> listAndArrayMember;

    private final List<IIvyField> fields;
    private final List<IIvyMethod> methods;
    private final List<IIvyConstructor> constructors;

    private final IIvyScriptClassRepository repository;

    /**
     * Help texts attached to the visible built-in methods below; hidden operators carry none.
     */
    private static final String GET_HELPTEXT = //
            new HelpTextBuilder("Returns the n-th entry of this array.") //
                    .addParameter("index", "index of the entry to return") //
                    .addReturns("entry at specified index") //
                    .addThrows("IndexOutOfBoundsException", "if index is invalid") //
                    .getHelpText();

    private static final String SET_HELPTEXT = //
            new HelpTextBuilder("Sets the n-th entry of this array.") //
                    .addParameter("index", "index of the entry to set") //
                    .addParameter("value", "the value to set") //
                    .addThrows("IndexOutOfBoundsException", "if index is invalid") //
                    .getHelpText();

    private static final String SIZE_HELPTEXT = //
            new HelpTextBuilder("Returns the size of this array.") //
                    .addReturns("length of this array") //
                    .getHelpText();

    private static final String TOLIST_HELPTEXT = //
            new HelpTextBuilder("Converts this array to a list.") //
                    .addReturns("the contents of this array as a list") //
                    .getHelpText();

    private static final String HASHCODE_HELPTEXT = //
            new HelpTextBuilder("Calculates a hash value for this array.") //
                    .addReturns("hash value") //
                    .getHelpText();

    private static final String TOSTRING_HELPTEXT = //
            new HelpTextBuilder("Returns a String representation of this array.") //
                    .addReturns("String representation of this array") //
                    .getHelpText();

    private static final String ISDEFAULT_HELPTEXT = //
            new HelpTextBuilder("Tests of this array has been initialized.") //
                    .addReturns("true if array has <u>not</u> yet been initialized") //
                    .getHelpText();

    private static final String CLONE_HELPTEXT = //
            new HelpTextBuilder("Clones this array (shallow copy).") //
                    .addReturns("a clone of this array") //
                    .getHelpText();

    public ArrayClass(Class<A> javaClass, IIvyScriptClassRepository repository) {
        this.javaClass = javaClass;
        this.repository = repository;

        // Must precede createIvyMethods, which uses memberClass for return and argument types.
        this.memberClass = repository.getIvyClassForType(javaClass.getComponentType());
        this.methods = Collections.unmodifiableList(createIvyMethods());
        this.fields = Collections.unmodifiableList(new ArrayList<>(0));
        this.constructors = Collections.unmodifiableList(new ArrayList<>(0));
        // Built last and given this, so it sees a fully set-up instance apart from this
        // assignment.
        this.listAndArrayMember = new ListAndArrayMemberClass<A>(this, javaClass, repository);
    }

    @Override
    public String getName() {
        // The name wraps the member type's name, e.g. a member class named X gives "Array<X>".
        return "Array<" + memberClass.getName() + ">";
    }

    @Override
    public String getDataClassFieldTypeName() {
        return "Array<" + memberClass.getDataClassFieldTypeName() + ">";
    }

    @Override
    public String toString() {
        return "IvyClass: " + getName();
    }

    @Override
    public String getSimpleName() {
        // Unlike getName, this uses the Java component class's simple name rather than
        // memberClass.
        return "Array<" + javaClass.getComponentType().getSimpleName() + ">";
    }

    /**
     * @param useAutoCasting
     *            If the current scripting environment supports automatic casting, this method also checks whether
     *            autocasting is possible
     */
    @Override
    public boolean isAssigneableFrom(IIvyClass<?> ivyClass, boolean useAutoCasting) {
        // Checks run from cheapest to costliest: identity, null or NullClass, a missing Java
        // class, meta-type assignability, and only with autocasting the adapter rules.
        if (ivyClass == this) {
            return true;
        }
        if (ivyClass == null || (ivyClass instanceof NullClass)) {
            return true;
        }

        MetaType<?> otherType = ivyClass.getMetaType();
        Class<?> otherClass = ivyClass.getJavaClass();

        // A scripting class without a Java class is accepted as assignable.
        if (otherClass == null) {
            return true;
        }

        if (getMetaType().isAssigneableFrom(otherType)) {
            return true;
        }

        // A conversion in either direction is enough for autocasting to count.
        if (useAutoCasting) {
            if (IvyAdapterRuleRepository.getInstance().mappingExists(otherType, getMetaType())) {
                return true;
            }
            if (IvyAdapterRuleRepository.getInstance().mappingExists(getMetaType(), otherType)) {
                return true;
            }

        }
        return false;
    }

    @Override
    public boolean isInstance(Object object) {
        return javaClass.isInstance(object);
    }

    @Override
    public IIvyClass<?> getSuperclass() {
        // For any Java array class this is Object, so the result is Object's scripting class.
        Class<?> sc = javaClass.getSuperclass();
        if (sc != null) {
            return repository.getIvyClassForType(sc);
        } else {
            return null;
        }
    }

    /**
     * Returns the IIvyClass that describes the type of the members of this array
     */
    @Override
    public IIvyClass<?> getMemberType() {
        return memberClass;
    }

    /**
     * Returns the real java class of this array
     */
    @Override
    public Class<A> getJavaClass() {
        return javaClass;
    }

    @Override
    public IArrayClass<A[]> getArrayClass() {
        return listAndArrayMember.getArrayClass();
    }

    @Override
    public IListClass<A> getListClass() {
        return listAndArrayMember.getListClass();
    }

    @Override
    public <L extends List<A>> IJavaListClass<L, A> getJavaListClass(Class<L> listType) {
        return listAndArrayMember.getJavaListClass(listType);
    }

    /**
     * Operators and internal queries are marked hidden; the initial capacity of 6 is only a hint,
     * and the list grows to hold all eleven methods.
     */
    private List<IIvyMethod> createIvyMethods() {

        IIvyClass<Number> numType = repository.getNumberClass();
        IIvyClass<Boolean> booleanType = repository.getBooleanClass();
        IIvyClass<String> stringType = repository.getStringClass();
        IIvyClass<Object> objectType = repository.getObjectClass();

        ArrayList<IIvyMethod> methodList = new ArrayList<>(6);

        // ===== Special ivy-Array methods =====
        methodList.add(IvyBuiltInMethod.create("get").returnType(memberClass).argumentTypes(types(numType))
                .description(GET_HELPTEXT)
                .implementation(ArrayClass::get)
                .toIvyBuiltInMethod());
        methodList.add(IvyBuiltInMethod.create("toList").returnType(memberClass.getListClass()).description(TOLIST_HELPTEXT)
                .implementation((target, args) -> toList(target))
                .toIvyBuiltInMethod());
        methodList.add(IvyBuiltInMethod.create("clone").returnType(this).description(CLONE_HELPTEXT)
                .implementation(ArrayClass::clone)
                .toIvyBuiltInMethod());
        methodList.add(IvyBuiltInMethod.create("set").returnType(this).argumentTypes(types(numType, memberClass)).description(SET_HELPTEXT)
                .implementation(ArrayClass::set)
                .toIvyBuiltInMethod());
        methodList.add(IvyBuiltInMethod.create("size").returnType(numType).description(SIZE_HELPTEXT)
                .implementation((target, args) -> Array.getLength(target))
                .toIvyBuiltInMethod());
        // Equality compares contents through arrayEquals, not references.
        methodList.add(IvyBuiltInMethod.create("==").returnType(booleanType).argumentTypes(types(objectType)).hidden()
                .implementation((target, args) ->  arrayEquals(target, args[0]))
                .toIvyBuiltInMethod());
        methodList.add(IvyBuiltInMethod.create("!=").returnType(booleanType).argumentTypes(types(objectType)).hidden()
                .implementation((target, args) -> !arrayEquals(target, args[0]))
                .toIvyBuiltInMethod());
        // ===== ivy-Object methods =====
        methodList.add(IvyBuiltInMethod.create("isDefault").returnType(booleanType).argumentTypes(types()).description(ISDEFAULT_HELPTEXT)
                .implementation((target, args) -> false)
                .toIvyBuiltInMethod());
        methodList.add(IvyBuiltInMethod.create("isNull").returnType(booleanType).argumentTypes(types()).hidden()
                .implementation((target, args) -> false)
                .toIvyBuiltInMethod());
        methodList.add(IvyBuiltInMethod.create("toString").returnType(stringType).argumentTypes(types()).description(TOSTRING_HELPTEXT)
                .implementation((target, args) -> target.toString())
                .toIvyBuiltInMethod());
        methodList.add(IvyBuiltInMethod.create("hashCode").returnType(numType).argumentTypes(types()).description(HASHCODE_HELPTEXT)
                .implementation((target, args) -> target.hashCode())
                .toIvyBuiltInMethod());
        methodList.add(IvyBuiltInMethod.create("is initialized").returnType(booleanType).argumentTypes(types()).hidden()
                .implementation((target, args) -> true)
                .toIvyBuiltInMethod());

        return methodList;
    }

    /**
     * Wraps the varargs in a fixed-size list; an empty call gives an empty argument list.
     */
    private static List<IIvyClass<?>> types(IIvyClass<?>... argTypes) {
        return Arrays.asList(argTypes);
    }

    // Compares the contents of two arrays, because the standard Object equals just compare the references
    @SuppressWarnings("unchecked")
    static boolean arrayEquals(Object array, Object object) {
        if (object != null && array.getClass()==object.getClass() && Array.getLength(array)==Array.getLength(object)) {
            int l = Array.getLength(object);
            for (int i = 0; i < l; i++) {
                Object ri = Array.get(array, i);
                Object ai = Array.get(object, i);
                if ((ri == null && ai != null) || (ri != null && !ri.equals(ai))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public List<IIvyField> getFields() {
        return fields;
    }

    @Override
    public List<IIvyField> getVisibleFields(MemberMode mode) {
        return StaticHelper.createVisibleList(getFields(), mode);
    }

    /**
     * Arrays expose no fields, so every lookup returns null.
     */
    @Override
    public IIvyField getField(String fieldName) {
        return null;
    }

    @Override
    public List<IIvyMethod> getMethods() {
        return methods;
    }

    @Override
    public List<IIvyMethod> getVisibleMethods(MemberMode mode) {
        return StaticHelper.createVisibleList(getMethods(), mode);
    }

    @Override
    public IIvyMethod getMethod(String methodName, List<IIvyClass<?>> argumentTypes) {
        // The first method in list order whose name matches and whose parameter types accept the
        // given arguments wins.
        for (IIvyMethod method : methods) {
            if (method.getName().equals(methodName) && StaticHelper.areAssigneableFrom(method.getArgumentTypes(), argumentTypes)) {
                return method;
            }
        }
        return null;
    }

    @Override
    public List<IIvyConstructor> getConstructors() {
        return constructors;
    }

    @Override
    public IIvyConstructor getConstructor(List<IIvyClass<?>> argumentTypes) {
        // No constructors exist, so every argument list yields null.
        return null;
    }

    /**
     * Creates a new array with length 0
     */
    @SuppressWarnings("unchecked")
    @Override
    public A newInstance() {
        // Always a fresh zero-length array of the current component type.
        return (A) Array.newInstance(javaClass.getComponentType(), 0);
    }

    @SuppressWarnings("unchecked")
    @Override
    public A newAutoInitializedInstance() {
        return newInstance();
    }

    @Override
    public boolean equals(Object obj) {
        // Two descriptors are equal exactly when they wrap the same Java array class.
        if (obj != null && this.getClass() == obj.getClass()) {
            return (((ArrayClass<?>) obj).javaClass == javaClass);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return javaClass.hashCode();
    }

    @SuppressWarnings("unchecked")
    @Override
    public A getDefaultObject() {
        // Arrays have no default object; null is returned.
        return null;
    }

    public IIvyField getVirtualField(Object target, String fieldName) {
        return null;
    }

    @Override
    public Object castInto(Object castee) throws IvyScriptCastException {

        // Null and values already of this array class pass through unchanged; anything else needs
        // an adapter mapping or the cast fails.
        if (castee == null || isInstance(castee)) {
            return castee;
        }

        MetaType<?> sourceType = MetaType.forObject(castee);

        if (IvyAdapterRuleRepository.getInstance().mappingExists(sourceType, getMetaType())) {
            return IvyAdapterRuleRepository.getInstance().mapTo(castee, getMetaType());
        } else {
            throw new IvyScriptCastException(castee, this);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public MetaType<A> getMetaType() {
        // Computed on each call so it follows javaClass after refreshIntern.
        return MetaType.valueOf(javaClass);
    }

    @Override
    public String getHelpText(IConfigurableHelpTextProvider callback) {
        return NullHelpText.getHelpText();
    }

    /**
     * Recomputes the array class for a new member Java class and updates the helper; memberClass
     * and the method list are left unchanged.
     */
    public void refreshIntern(Class<?> javaMemberClass) {
        javaClass = (Class<A>) ArrayUtil.arrayClassFor(javaMemberClass);
        listAndArrayMember.refresh(javaClass);
    }


    /**
     * The index is truncated by intValue, e.g. 1.7 reads index 1; an out-of-range index is wrapped
     * in InvocationTargetException.
     */
    private static Object get(Object target, Object[] args) throws InvocationTargetException {
        try {
           return Array.get(target, ((Number)args[0]).intValue());
        } catch(IndexOutOfBoundsException ex) {
           throw new InvocationTargetException(ex);
        }
    }

    /**
     * An instance method, unlike the other helpers, because the new list is typed with
     * memberClass's meta type; it is created with the array's length as size hint.
     */
    private Object toList(Object target) throws InvocationTargetException {
        try {
            int length = Array.getLength(target);
            ch.veltavan.ivy.scripting.objects.List list = ch.veltavan.ivy.scripting.objects.List.create(memberClass.getMetaType(), length);
            for(int i = 0; i < length; i++) {
                list.add(Array.get(target, i));
            }
            return list;
        } catch(Exception ex) {
            throw new InvocationTargetException(ex);
        }
    }

    /**
     * Shallow copy: the new array has the same component type and length but shares the element
     * objects.
     */
    private static Object clone(Object target, Object[] args) throws InvocationTargetException {
        try {
            int length = Array.getLength(target);
            Object clone = Array.newInstance(target.getClass().getComponentType(), length);
            System.arraycopy(target, 0, clone, 0, length);
            return clone;
        } catch(Exception ex) {
           throw new InvocationTargetException(ex);
        }
    }

    /**
     * Returns the same array, not a copy; unlike get, index errors and an element type that
     * Array.set rejects are not wrapped.
     */
    private static Object set(Object target, Object[] args) {
        Array.set(target, ((Number) args[0]).intValue(), args[1]);
        return target;
    }
}
