/*
 * Maps a class's scope annotation to a short lowercase name by checking the scopes in a fixed
 * order, and returns "dependent" when none is present.
 */
package ch.veltavan.ivy.dialog.jsf.config.internal;

import ch.veltavan.ivy.java.config.index.JavaAnnotation;
import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.java.config.index.JavaClassName;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.context.Dependent;
import jakarta.enterprise.context.RequestScoped;
import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.view.ViewScoped;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

class ManagedBeanScopeResolver {

    /**
     * The order decides ties: a class carrying both Dependent and SessionScoped resolves to
     * "dependent".
     */
    private static final List<JavaClassName> JSF_SCOPES = List.of(
            JavaClassName.ofClass(Dependent.class),
            JavaClassName.ofClass(RequestScoped.class),
            JavaClassName.ofClass(ViewScoped.class),
            JavaClassName.ofClass(SessionScoped.class),
            JavaClassName.ofClass(ApplicationScoped.class)
            );

    static String resolveScope(JavaClassInfo classInfo) {
        for (var jsfScope : JSF_SCOPES) {
            var scope = classInfo.annotations().annotation(jsfScope);
            if (scope.isPresent()) {
                return shortScopeName(scope.get());
            }
        }
        return "dependent";
    }

    private static String shortScopeName(JavaAnnotation scopeAnnotation) {
        // The "Scoped" suffix is removed case-sensitively before lowering. SessionScoped becomes
        // "session", ViewScoped becomes "view", and Dependent, which has no suffix, becomes
        // "dependent".
        var scopeName = Strings.CS.removeEnd(scopeAnnotation.className().simpleName(), "Scoped");
        return StringUtils.lowerCase(scopeName);
    }

}
