package ch.veltavan.ivy.error.dumper;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.List;

/**
 * Contributes one section to the error report. Dumpers are extensions, found through the
 * extension point manager.
 */
public interface Dumper
{
  /**
   * @return the name of the section, shown in its header line
   */
  String name();

  /**
   * Writes the section through the given context.
   */
  void dump(DumperContext ctx);

  /**
   * @return all registered dumpers, in the order the extension point manager gives them
   */
  static List<Dumper> all()
  {
    return IIvyExtensionPointManager.instance().getExtensions(Dumper.class);
  }
}
