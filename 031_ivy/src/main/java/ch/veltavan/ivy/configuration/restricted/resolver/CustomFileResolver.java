/*
 * Resolves expressions with the file: prefix by returning the whole content of the named file as a
 * string.
 */
package ch.veltavan.ivy.configuration.restricted.resolver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Priority;

/**
 * Resolves the content of a file.
 */
@Priority(400)
public final class CustomFileResolver implements ExpressionResolver {

  private final Logger LOG = Logger.getLogger(CustomFileResolver.class.getName());

    @Override
    public String resolverPrefix() {
      return "file:";
    }

    /**
     * On a read failure it logs at FINEST and returns null, which IvyExpressionEvaluator treats as
     * unresolved.
     */
    @Override
    public String evaluate(String val) {
      var path = Path.of(val);
      try {
        return Files.readString(path);
      } catch (IOException ex) {
        LOG.log(Level.FINEST, "Could not read path "+val, ex);
        return null;
      }
    }
  }
