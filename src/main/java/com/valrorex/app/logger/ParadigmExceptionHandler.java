/*
 * A Thread.UncaughtExceptionHandler that takes a Context and a PendingIntent; both its constructor
 * and its handler method have empty bodies.
 */
package com.valrorex.app.logger;

import android.app.PendingIntent;
import android.content.Context;

public class ParadigmExceptionHandler implements Thread.UncaughtExceptionHandler{

	public ParadigmExceptionHandler(Context context, PendingIntent intent) {
	}

	/**
	 * An uncaught exception passed here is neither logged nor rethrown.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		
	}
	
}
