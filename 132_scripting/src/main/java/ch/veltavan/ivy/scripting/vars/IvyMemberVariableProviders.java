package ch.veltavan.ivy.scripting.vars;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.List;

/**
 * Utility class to easily get all 'ivy' members
 */
public class IvyMemberVariableProviders
{

  /**
   * Fetches all 'ivy' members from all contributions of the {@link IvyMemberVariableProvider}
   * @return list of all 'ivy' members provided
   */
  public static List<IvyMemberVariableProvider.ScriptVar> ivyMembers()
  {
    // The order follows the extension list and then each provider's stream; duplicate names are
    // kept.
    return contribs().stream()
            .flatMap(IvyMemberVariableProvider::ivyMembers)
            .toList();
  }

  private static List<IvyMemberVariableProvider> contribs()
  {
    // The extensions are looked up on every call; nothing is cached here.
    return IIvyExtensionPointManager.instance().getExtensions(IvyMemberVariableProvider.class);
  }
}
