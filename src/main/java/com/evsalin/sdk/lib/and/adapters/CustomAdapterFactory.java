package com.evsalin.sdk.lib.and.adapters;

import android.content.Context;

/**
 * Finds the adapter of a render type on the class path: the class
 * com.evsalin.sdk.lib.and.adapters.{RenderType}Adapter, for example "demonet" gives
 * DemonetAdapter, made with its (Context) constructor.
 */
public class CustomAdapterFactory {

	/** The adapter, or null when none is on the class path. */
	public static CustomAdapterImpl create(String renderType, Context context) throws Exception {
		final String name = CustomAdapterFactory.class.getPackage().getName() + "."
				+ Character.toUpperCase(renderType.charAt(0)) + renderType.substring(1) + "Adapter";
		try {
			return (CustomAdapterImpl) Class.forName(name).getConstructor(Context.class).newInstance(context);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
