package ch.veltavan.ivy.jaas;

import javax.security.auth.spi.LoginModule;

/**
 * Delegates to a new instance of the configured login module class.
 */
public class IvyAdministratorLoginModule extends ProxyLoginModule {

	/**
	 * Must be set before any instance is built; if null, the constructor throws
	 * NullPointerException. Each instance gets a new delegate.
	 */
	private static Class<? extends LoginModule> loginModuleClass;
	
	public IvyAdministratorLoginModule() throws ReflectiveOperationException {
		super(loginModuleClass.getDeclaredConstructor().newInstance());
	}
	
	public static void setLoginModuleClass(Class<? extends LoginModule> loginModuleClass) {
		IvyAdministratorLoginModule.loginModuleClass = loginModuleClass;
	}
}
