/*
 * Forwards Ctrl+S pressed inside an embedded Chromium or Edge browser to the workbench command
 * bound to CTRL+S. install registers a BrowserFunction named $notifyKeybinding, then runs a script
 * that adds a document keydown listener, which calls that function with a JSON object of ctrlKey
 * and key. The Java callback parses that JSON and checks again for Ctrl and s. It then looks up
 * the IBindingService and runs the exactly matching command through SwtRunnable.execAsync.
 */
package ch.veltavan.ivy.designer.ui.editor;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.log.Logger;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Optional;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.jface.bindings.Binding;
import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.services.IServiceLocator;

public class IvyChromiumKeyBindingFunction {

  private static final Logger LOGGER =
          Logger.getLogger(IvyChromiumKeyBindingFunction.class);

  private static final String FUNCTION_NAME = "$notifyKeybinding";
  /**
   * The script forwards only a lowercase 's' with Ctrl held, because === is case-sensitive;
   * Ctrl+Shift+S, which reports 'S', never reaches Java even though the Java check ignores case.
   */
  private static final String FUNCTION_CALL = "if(event.ctrlKey && event.key === 's') { " + FUNCTION_NAME + "(JSON.stringify({ctrlKey: event.ctrlKey, key: event.key}));}";
  private static final String INSTALL_FUNCTION = "document.addEventListener('keydown', (event) => { " + FUNCTION_CALL + " });";

  private final BrowserFunction browserFunction;
  /**
   * One shared ObjectMapper serves every instance and is used only for readTree.
   */
  private static final ObjectMapper objectMapper = new ObjectMapper();

  public IvyChromiumKeyBindingFunction(final IServiceLocator serviceLocator,
          final  Browser browser) {

    // Constructing the BrowserFunction registers it in the browser under FUNCTION_NAME, so it
    // exists before install executes the script that calls it.
    browserFunction = new BrowserFunction(browser, FUNCTION_NAME) {
      @Override
      public Object function(final Object[] arguments) {
        // A call with another argument count or a non-string argument is ignored, and the function
        // always returns null to the script.
        if (arguments.length == 1 && arguments[0] instanceof String) {
          try {
            JsonNode eventNode = objectMapper.readTree((String) arguments[0]);
            // For the argument {"ctrlKey":true,"key":"s"} this is true and CTRL+S is run; a
            // missing field makes get return null, and the resulting exception is caught and
            // logged below.
            if (eventNode.get("ctrlKey").asBoolean() && "s".equalsIgnoreCase(eventNode.get("key").asText())) {
              IBindingService bindingService = serviceLocator.getService(IBindingService.class);
              if (bindingService != null) {
                executeKeySequence(bindingService, "CTRL+S");
              }
            }
          } catch (Exception e) {
            LOGGER.error("Error processing browser function argument", e);
          }
        }
        return null;
      }
    };
  }

  protected void executeKeySequence(
          final IBindingService bindingService,
          final String keySequence
  ) {
    try {
      KeySequence sequence = KeySequence.getInstance(keySequence);
      // Only a perfect match is used, and its command runs only if it is enabled at this moment; a
      // missing binding or a disabled command does nothing.
      Binding binding = bindingService.getPerfectMatch(sequence);
      if (binding != null) {
        if (binding.getParameterizedCommand().getCommand().isEnabled()) {
          SwtRunnable.execAsync(() -> {
              try {
                  // Runs deferred rather than inside the browser callback, with no trigger or
                  // application context, and command failures are only logged.
                  binding.getParameterizedCommand().executeWithChecks(null, null);
              } catch (ExecutionException | NotDefinedException | NotEnabledException | NotHandledException e1) {
                  LOGGER.error("Error executing key sequence command", e1);
              }
          });
        }
      }
    } catch (ParseException e) {
      LOGGER.error("Error parsing key sequence", e);
    }
  }

  /**
   * The browser may prevent handling key events being propagated to the parent events when
   * using chromium-browser. This workaround helps to reconnects that part.
   *
   * @return the installed browser function, or empty if the browser is neither chromium nor edge
   */
  public static Optional<BrowserFunction> install(IServiceLocator serviceLocator, Browser browser) {
    // only chromium and edge browsers need the key binding bridge
    if ((browser.getStyle() & SWT.CHROMIUM) != 0 || (browser.getStyle() & SWT.EDGE) != 0) {
      IvyChromiumKeyBindingFunction function = new IvyChromiumKeyBindingFunction(serviceLocator, browser);
      browser.execute(INSTALL_FUNCTION);
      return Optional.of(function.browserFunction);
    }
    // Other browser types get no function and no script.
    return Optional.empty();
  }

}
