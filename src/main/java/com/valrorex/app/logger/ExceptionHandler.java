package com.valrorex.app.logger;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler{

	/**
	 * An uncaught exception passed here is neither logged nor rethrown.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		
	}
	
}
