/*
 * ApplicationContext installs this as the default uncaught-exception handler. It passes each
 * uncaught throwable to the handler that was the default before it, or ends the process with
 * status 2 when there was none.
 */
package com.evmevik.messenger;

class ApplicationContext$1 implements Thread.UncaughtExceptionHandler {

	final ApplicationContext application;
	final Thread.UncaughtExceptionHandler defaultHandler;

	ApplicationContext$1(ApplicationContext applicationContext,
			Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
		application = applicationContext;
		defaultHandler = uncaughtExceptionHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, throwable);
		} else {
			System.exit(2);
		}
	}

}
