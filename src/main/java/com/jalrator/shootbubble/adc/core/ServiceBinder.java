/*
 * Android Binder subclass holding a FunctionService reference in a package-visible field.
 */
package com.jalrator.shootbubble.adc.core;

import android.os.Binder;

public class ServiceBinder extends Binder {
	final FunctionService service;
	
	public ServiceBinder(FunctionService service) {
		this.service = service;
	}
}
