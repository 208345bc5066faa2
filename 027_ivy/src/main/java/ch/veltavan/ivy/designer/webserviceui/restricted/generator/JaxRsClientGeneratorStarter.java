/*
 * Entry points for generating a REST client from an OpenAPI spec. The two-argument form asks the
 * user for generation settings in a dialog and, on OK, passes them to the three-argument form.
 * That form runs the work through a ProgressExecutor. It builds a jar, puts any compile errors to
 * the user in a confirmation dialog on the display thread, integrates the jar into the rest client
 * config, and finally stores the chosen OpenAPI settings on that config.
 */
package ch.veltavan.ivy.designer.webserviceui.restricted.generator;

import ch.veltavan.ivy.eclipse.util.ProgressExecutor;
import ch.veltavan.ivy.java.JdtCompiler;
import ch.veltavan.ivy.jaxrs.client.openapi.OpenApiClientCreator;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.openapi.OpenApiConfig;
import ch.veltavan.ivy.rest.client.ui.internal.wizard.JaxRsGenerateDialog;
import ch.veltavan.ivy.rest.client.ui.internal.wizard.JaxRsGeneratePage;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("restriction")
public class JaxRsClientGeneratorStarter {

	public static void generateClient(Shell shell, IRestClientConfig restClient) {
		JaxRsGenerateDialog dialog = new JaxRsGenerateDialog(shell, restClient.getOpenApi());
		dialog.create();
		if(dialog.open() == Dialog.OK) {
			JaxRsGeneratePage page = dialog.page;
			generateClient(shell, restClient, page.getOpenApiConfig());			
		}
	}
	
	public static void generateClient(Shell shell, IRestClientConfig restClient, OpenApiConfig genConfig) {
		Consumer<IProgressMonitor> generate = monitor -> {
			new OpenApiClientCreator(genConfig.getSpec())
				.compileErrorHandlerUi(createUiHandler(() -> shell))
				.resolveFully(genConfig.doResolveFully())
				.createJar(genConfig.getNamespace(), monitor)
				.integrate(restClient, monitor);
			// Stored only after createJar and integrate return, so an exception from either leaves
			// the config's previous OpenAPI settings in place.
			restClient.setOpenApi(genConfig);
		};
		new ProgressExecutor(() -> shell)
			.operation("Rest client generation")
			.run(generate);
	}

	private static Function<JdtCompiler.JdtResult, Boolean> createUiHandler(Supplier<Shell> shell) {
		return result -> {
			// Shared with the display-thread runnable. confirm stays false when no shell is
			// available, so the errors are then treated as not accepted.
			AtomicBoolean confirm = new AtomicBoolean();
			AtomicBoolean done = new AtomicBoolean();
			Display.getDefault().asyncExec(() -> {
				var parent = shell.get();
				if (parent != null) {
					confirm.set(askConfirmation(result, parent));					
				}
				done.set(true);
			});
			// Blocks the calling thread, polling every 200 ms, until the asynchronous runnable has
			// set done. The handler's answer is therefore the user's choice in the dialog.
			while (!done.get()) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
			}				
			return confirm.get();
		};
	}

	private static Boolean askConfirmation(JdtCompiler.JdtResult result, Shell parent) {
		// A true result means the client is used despite the errors recorded in result.
		return GeneratorErrorConfirmDialog.openConfirmDialog(parent,
				"Use OpenAPI client with build errors?",
				"There were errors being recorded " +
						"which could make the client partially unusable",
				result.error());
	}
}
