package ch.veltavan.ivy.scripting.help;

import ch.veltavan.ivy.project.model.Project;

import java.util.function.Function;

/**
 * <h2>IConfigurableHelpTextProvider</h2>
 * <p>
 * Provides the help texts (as HTML) for the autocompletion popup
 * based on a given {@link HelpTextConfiguration}.
 * </p>
 *
 * Access the concrete help text provider using IConfigurableHelpTextProvider#get
 *
 */
public interface IConfigurableHelpTextProvider {

    /**
     * Determine the help text that matches restrictions imposed by
     * the given configuration.
     * @param javadocConfig
     * @return The Help text as HTML.
     */
    String getHelpText(HelpTextConfiguration javadocConfig);

    /**
	 * Set the {@link Function} to be used by {@link #get(ch.veltavan.ivy.project.model.Project)}
	 * to supply a {@link IConfigurableHelpTextProvider}.
	 * <p>
	 * <b>If the execution engine gets terminated at runtime do not forget to call this method with
	 * null. Otherwise there are copies of other objects which are held in this Supplier.</b>
	 * </p>
	 *
	 * @param provider
	 */
    public static void set(Function<Project, IConfigurableHelpTextProvider> provider) {
        // Replaces any function set before; passing null makes get return null until a new
        // function is set.
        IConfigurableHelpTextProviderSupplier.setIConfigurableHelpTextProvider(provider);
    }

    /**
	 * Creates a {@link IConfigurableHelpTextProvider} for the given Ivy project.
	 *
	 * @param project
	 * @return the configurable help text provider or <b>null</b> if no provider was applied to {@link #set(Function)} before.
	 */
	public static IConfigurableHelpTextProvider get(Project project) {
		// The function is applied on every call, so each call may yield a different provider
		// instance; a null project yields null.
		return IConfigurableHelpTextProviderSupplier.getIConfigurableHelpTextProvider(project);
	}

}
