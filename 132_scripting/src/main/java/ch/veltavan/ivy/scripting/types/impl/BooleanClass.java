/*
 * Scripting type for Boolean, built on IvyPrimitiveDataClass with a nested member builder. The
 * builder supplies no constructors and no fields, and its addSpecialMethods appends hidden logical
 * operators and two format overloads to the method list it is given. Both format overloads
 * delegate to the current object environment, which picks the format by configuration name or
 * pattern.
 */
package ch.veltavan.ivy.scripting.types.impl;

import ch.veltavan.ivy.scripting.help.HelpTextBuilder;
import ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyConstructor;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;
import ch.veltavan.ivy.scripting.types.classmembers.impl.IvyBuiltInMethod;
import ch.veltavan.ivy.scripting.types.classmembers.impl.IvyClassMemberBuilder;

import java.util.ArrayList;
import java.util.List;

public class BooleanClass extends IvyPrimitiveDataClass<Boolean> {

    public BooleanClass(IIvyScriptClassRepository repository) {
        super(Boolean.class, new BooleanClassMemberBuilder(), repository);
    }

    /**
     * Only the constructor, field and special-method hooks are overridden here.
     */
    private static class BooleanClassMemberBuilder extends IvyClassMemberBuilder {

        /**
         * The help texts refer to configured Boolean formats; the markup is rendered as HTML in
         * help output.
         */
        private static final String FORMAT_HELPTEXT = new HelpTextBuilder("Formats this Boolean value with the default format."+
                "<br>The default format is defined in the configuration under "+
                "<code>Formats &gt; Boolean &gt; default</code>.").
                addReturns("this boolean's value as string, formatted with the default format").
                getHelpText();
        
        private static final String SPEC_FORMAT_HELPTEXT = new HelpTextBuilder("Formats this Boolean value with the specified format.").
                addParameter("format", "Name of a configuration under <code>Formats &gt; Boolean</code>. <br/> E.g. \"default\"").
                addReturns("this boolean's value as string, formatted with the specified format").
                getHelpText();
        
        @Override
        public List<IIvyConstructor> buildIvyConstructors(IIvyClass<?> ivyClass,IIvyScriptClassRepository repository) {
            return List.of(); // no constructors
        }

        @Override
        public List<IIvyField> buildIvyFields(IIvyClass<?> ivyClass,IIvyScriptClassRepository repository) {
            return List.of(); // no fields
        }

        @Override
        protected void addSpecialMethods(IIvyClass<?> ivyClass, List<IIvyMethod> ivyMethods, IIvyScriptClassRepository repository) {

            // The argument lists are built once and shared by the methods that use them.
            IIvyClass<?> stringType = repository.getStringClass();
            
            List<IIvyClass<?>> oneStringArgList = new ArrayList<>(1);
            oneStringArgList.add(stringType);
            
            List<IIvyClass<?>> zeroObjectArgList = new ArrayList<>(0);
            
            // Binary operators take this same Boolean class as their single operand type.
            List<IIvyClass<?>> oneBooleanArgList = new ArrayList<>();
            oneBooleanArgList.add(ivyClass);

            // ===== Boolean-specific methods =====
            ivyMethods.add(IvyBuiltInMethod.create("!").returnType(ivyClass).hidden()
                    .implementation((target, args) -> ((Boolean) target).booleanValue() ? Boolean.FALSE : Boolean.TRUE)
                    .toIvyBuiltInMethod());

            // These operators unbox both sides and evaluate them without short-circuit, e.g. true
            // ^ true gives false and true | false gives true.
            ivyMethods.add(IvyBuiltInMethod.create("&").returnType(ivyClass).argumentTypes(oneBooleanArgList).hidden()
                    .implementation((target, args) -> ((Boolean) target & (Boolean) args[0]))
                    .toIvyBuiltInMethod());
            ivyMethods.add(IvyBuiltInMethod.create("|").returnType(ivyClass).argumentTypes(oneBooleanArgList).hidden()
                    .implementation((target, args) -> ((Boolean) target | (Boolean) args[0]))
                    .toIvyBuiltInMethod());
            ivyMethods.add(IvyBuiltInMethod.create("^").returnType(ivyClass).argumentTypes(oneBooleanArgList).hidden()
                    .implementation((target, args) -> ((Boolean) target ^ (Boolean) args[0]))
                    .toIvyBuiltInMethod());
            // ===== Format methods =====
            ivyMethods.add(IvyBuiltInMethod.create("format").returnType(stringType).argumentTypes(zeroObjectArgList)
                    .description(FORMAT_HELPTEXT)
                    .implementation((target, args) -> IIvyScriptObjectEnvironment.current().format(null, target))
                    .toIvyBuiltInMethod());
            // Overload chosen by argument count; the single argument names a configuration or
            // pattern.
            ivyMethods.add(IvyBuiltInMethod.create("format").returnType(stringType).argumentTypes(oneStringArgList)
                    .description(SPEC_FORMAT_HELPTEXT)
                    .implementation(BooleanClassMemberBuilder::format)
                    .toIvyBuiltInMethod());
        }

        /**
         * A null argument is passed on as null, so it formats like the no-argument overload; any
         * other argument is turned into its string form.
         */
        private static Object format(Object target, Object[] args) {
            String configNameOrPattern = (args[0]==null) ? null : args[0].toString();
            return IIvyScriptObjectEnvironment.current().format(configNameOrPattern, target);
        }

    }

}
