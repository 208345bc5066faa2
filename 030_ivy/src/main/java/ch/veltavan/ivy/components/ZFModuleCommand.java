package ch.veltavan.ivy.components;

/**
 * A {@code ZFModuleCommand} is a command to perform to a ComponentModule.
 */
public abstract class ZFModuleCommand extends ZFacadeCommand {

    /**
     * The module comes from the constructor, not from any class or field.
     */
    private ComponentModule module;

    protected ZFModuleCommand(ComponentModule mod, ZFacade zf) {
        super(zf);
        module = mod;
    }

    protected ComponentModule getModule() {
        return module;
    }
}
