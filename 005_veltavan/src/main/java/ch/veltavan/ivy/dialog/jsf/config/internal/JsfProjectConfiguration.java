/*
 * Reads JSF artifacts from a Java class index. Classes carrying Named, FacesConverter or
 * FacesValidator annotations are streamed and wrapped in read-only views that expose the name,
 * class, scope and annotation values. Each wrapper's factory throws IllegalStateException for a
 * class lacking its annotation. The streams are mapped lazily, so that happens only when they are
 * consumed. A managed bean's scope comes from ManagedBeanScopeResolver, while converters and
 * validators keep the first of four scope annotations they find.
 */
package ch.veltavan.ivy.dialog.jsf.config.internal;

import ch.veltavan.ivy.dialog.jsf.config.IFacesConverter;
import ch.veltavan.ivy.dialog.jsf.config.IFacesValidator;
import ch.veltavan.ivy.dialog.jsf.config.IManagedBean;
import ch.veltavan.ivy.java.config.index.JavaAnnotation;
import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.java.config.index.JavaClassName;
import ch.veltavan.ivy.java.config.index.JavaIndex;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.context.RequestScoped;
import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.convert.FacesConverter;
import jakarta.faces.validator.FacesValidator;
import jakarta.faces.view.ViewScoped;
import jakarta.inject.Named;

import java.util.Optional;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class JsfProjectConfiguration {

    private final JavaIndex javaIndex;

    /**
     * These names are matched against the annotations recorded in the index, not against loaded
     * classes.
     */
    private static final JavaClassName NAMED_TYPE = JavaClassName.ofClass(Named.class);
    private static final JavaClassName FACES_CONVERTER_TYPE = JavaClassName.ofClass(FacesConverter.class);
    private static final JavaClassName FACES_VALIDATOR_TYPE = JavaClassName.ofClass(FacesValidator.class);

    private static final JavaClassName REQUEST_SCOPED_TYPE = JavaClassName.ofClass(RequestScoped.class);
    private static final JavaClassName VIEW_SCOPED_TYPE = JavaClassName.ofClass(ViewScoped.class);
    private static final JavaClassName SESSION_SCOPED_TYPE = JavaClassName.ofClass(SessionScoped.class);
    private static final JavaClassName APPLICATION_SCOPED_TYPE = JavaClassName.ofClass(ApplicationScoped.class);

  public JsfProjectConfiguration(JavaIndex javaIndex) {
        this.javaIndex = javaIndex;
    }

    public JavaIndex javaIndex() {
        return this.javaIndex;
    }

    public Stream<IManagedBean> declaredManagedBeans() {
        // Each call queries the index again and returns a new single-use stream.
        return javaIndex.findAnnotatedClasses(NAMED_TYPE)
                .map(ManagedBeanInfo::createFromInfo);
    }

    public Stream<IFacesConverter> declaredFacesConverters() {
        return javaIndex.findAnnotatedClasses(FACES_CONVERTER_TYPE)
                .map(FacesConverterInfo::createFromInfo);
    }

    public Stream<IFacesValidator> declaredFacesValidators() {
        return javaIndex.findAnnotatedClasses(FACES_VALIDATOR_TYPE)
                .map(FacesValidatorInfo::createFromInfo);
    }

    /**
     * The scope is resolved once at construction; the bean name is recomputed on every getName
     * call.
     */
    public static final class ManagedBeanInfo implements IManagedBean {

        private final JavaClassInfo classInfo;
        private final JavaAnnotation managedBeanAnnotation;
        private final String shortScopeName;

        public static IManagedBean createFromInfo(JavaClassInfo classInfo) {
            Optional<JavaAnnotation> managedBeanAnnotation = classInfo.annotations().annotation(NAMED_TYPE);
            return managedBeanAnnotation
                    .map(anno -> new ManagedBeanInfo(classInfo, anno))
                    .orElseThrow(() -> new IllegalStateException(classInfo.name()+" has no "+NAMED_TYPE+" annotation"));
        }

        private ManagedBeanInfo(JavaClassInfo classInfo, JavaAnnotation managedBeanAnnotation) {
            this.classInfo = classInfo;
            this.managedBeanAnnotation = managedBeanAnnotation;
            this.shortScopeName = ManagedBeanScopeResolver.resolveScope(classInfo);
        }

        @Override
        public String getScope() {
            return shortScopeName;
        }

        @Override
        public String getName() {
            // A Named value such as "cart" is used as it is. With an empty or missing value, a
            // class OrderBean yields "orderBean".
            String name = (String) managedBeanAnnotation.parameterValue("value");
            if (StringUtils.isNotEmpty(name)) {
                return name;
            }
            return StringUtils.uncapitalize(classInfo.className().simpleName());
        }

        @Override
        public String getClassName() {
            return classInfo.name();
    }
    }

    private static final class FacesValidatorInfo implements IFacesValidator {

        private final JavaClassInfo classInfo;
        private final JavaAnnotation validatorAnnotation;
        private final JavaAnnotation scopeAnnotation;

        static FacesValidatorInfo createFromInfo(JavaClassInfo classInfo) {
            Optional<JavaAnnotation> validatorAnnotation = classInfo.annotations().annotation(FACES_VALIDATOR_TYPE);
            // Checks Request, View, Session and Application scope in that order and keeps the
            // first found, or null. Dependent is not checked here, unlike in
            // ManagedBeanScopeResolver.
            JavaAnnotation scopeAnnotation = classInfo.annotations().annotation(REQUEST_SCOPED_TYPE)
                    .or(() -> classInfo.annotations().annotation(VIEW_SCOPED_TYPE))
                    .or(() -> classInfo.annotations().annotation(SESSION_SCOPED_TYPE))
                    .or(() -> classInfo.annotations().annotation(APPLICATION_SCOPED_TYPE))
                    .orElse(null);
            return validatorAnnotation.map(anno -> new FacesValidatorInfo(classInfo, anno, scopeAnnotation))
                    .orElseThrow(() -> new IllegalStateException(
                            classInfo.name() + " has no " + FACES_VALIDATOR_TYPE + " annotation"));
        }

        public FacesValidatorInfo(JavaClassInfo classInfo, JavaAnnotation validatorAnnotation, JavaAnnotation scopeAnnotation) {
            this.classInfo = classInfo;
            this.validatorAnnotation = validatorAnnotation;
            this.scopeAnnotation = scopeAnnotation;
        }

        @Override
        public String getValidatorId() {
            // The annotation value is returned as is, without the empty check that getConverterId
            // applies.
            return (String) validatorAnnotation.value();
        }

        @Override
        public String getValidatorClass() {
            return classInfo.name();
        }

        @Override
        public String getScope() {
            // Gives the full simple name, for example "RequestScoped", not the short "request"
            // used for managed beans. Gives null when no scope was found.
            return scopeAnnotation != null ? scopeAnnotation.className().simpleName() : null;
        }

        @Override
        public boolean isManaged() {
            // A null "managed" value counts as false.
            Boolean managed = (Boolean) validatorAnnotation.parameterValue("managed");
            if (managed == null) {
                return false;
            }
            return managed;
        }
    }

    private static final class FacesConverterInfo implements IFacesConverter {

        private final JavaClassInfo classInfo;
        private final JavaAnnotation facesConverterAnnotation;
        private final JavaAnnotation scopeAnnotation;

        static IFacesConverter createFromInfo(JavaClassInfo classInfo) {
            Optional<JavaAnnotation> facesConverterAnnotation = classInfo.annotations().annotation(FACES_CONVERTER_TYPE);
            JavaAnnotation scopeAnnotation = classInfo.annotations().annotation(REQUEST_SCOPED_TYPE)
                    .or(() -> classInfo.annotations().annotation(VIEW_SCOPED_TYPE))
                    .or(() -> classInfo.annotations().annotation(SESSION_SCOPED_TYPE))
                    .or(() -> classInfo.annotations().annotation(APPLICATION_SCOPED_TYPE))
                    .orElse(null);
            return facesConverterAnnotation.map(anno -> new FacesConverterInfo(classInfo, anno, scopeAnnotation))
                    .orElseThrow(() -> new IllegalStateException(
                            classInfo.name() + " has no " + FACES_CONVERTER_TYPE + " annotation"));
        }

        private FacesConverterInfo(JavaClassInfo classInfo, JavaAnnotation facesConverterAnnotation, JavaAnnotation scopeAnnotation) {
            this.classInfo = classInfo;
            this.facesConverterAnnotation = facesConverterAnnotation;
            this.scopeAnnotation = scopeAnnotation;
        }

        @Override
        public String getConverterId() {
            // A null or empty converter value yields "".
            if (StringUtils.isNotEmpty((CharSequence) facesConverterAnnotation.value())) {
                return (String) facesConverterAnnotation.value();
            }
            return "";
        }

        @Override
        public String getConverterClass() {
            return classInfo.name();
        }

        @Override
        public String getForClass() {
            // The forClass parameter is read as an index class entry, and its name is returned.
            JavaClassInfo forClass = (JavaClassInfo) facesConverterAnnotation.parameterValue("forClass");
            return forClass.name();
        }

        @Override
        public String getScope() {
            return scopeAnnotation != null ? scopeAnnotation.className().simpleName() : null;
        }

        @Override
        public boolean isManaged() {
            // As for validators, a null "managed" value counts as false.
            Boolean managed = (Boolean) facesConverterAnnotation.parameterValue("managed");
            if (managed == null) {
                return false;
            }
            return managed;
        }
    }

}
