/*
 * Stand-in for LitePal's LitePalApplication (the library is not served by any registry):
 * it only hands the local message store (org.litepal.crud.DataSupport) its Context.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

import org.litepal.crud.DataSupport;

public class LitePalApplication extends Application {

	private static Context sContext;

	/** Gives the store the application's Context; a new Context opens a new database. */
	public static void initialize(Context context) {
		sContext = context;
		DataSupport.reset();
	}

	public static Context getContext() {
		return sContext;
	}
}
