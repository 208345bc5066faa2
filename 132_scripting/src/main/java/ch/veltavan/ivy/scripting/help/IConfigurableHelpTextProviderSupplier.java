package ch.veltavan.ivy.scripting.help;

import ch.veltavan.ivy.project.model.Project;

import java.util.function.Function;

/**
 * <h2>IConfigurableHelpTextProviderSupplier</h2>
 * <p>
 * Static ConfigurableHelpTextProviderSupplier to set in the {@link IConfigurableHelpTextProvider}.
 * The help text provider can be applied any time to {@link IConfigurableHelpTextProvider#set(Function)}.
 * <p>
 * The {@link #getIConfigurableHelpTextProvider(Project)} returns a {@link IConfigurableHelpTextProvider}
 * every time a new ConfigurableHelptextProvider is needed.
 * </p>
 *
 */
public class IConfigurableHelpTextProviderSupplier {

	/**
	 * Held statically for the whole class loader until it is replaced or cleared with null.
	 */
	private static Function<Project, IConfigurableHelpTextProvider> provider;

	private IConfigurableHelpTextProviderSupplier() {
	}

	static void setIConfigurableHelpTextProvider(
			Function<Project, IConfigurableHelpTextProvider> provider) {
		IConfigurableHelpTextProviderSupplier.provider = provider;
	}

	/**
	 * Creates a {@link IConfigurableHelpTextProvider} for the given Ivy project.
	 *
	 * @param project
	 * @return the configurable help text provider or <b>null</b> if no provider was applied to
	 * {@link IConfigurableHelpTextProvider#set(Function)} before or the project is null.
	 */
	static IConfigurableHelpTextProvider getIConfigurableHelpTextProvider(
			Project project) {
		// Both checks are needed: without a function or a project there is nothing to apply, and
		// null is returned instead.
		if (IConfigurableHelpTextProviderSupplier.provider != null
				&& project != null) {
			return IConfigurableHelpTextProviderSupplier.provider
					.apply(project);
		}
		return null;
	}

}
