/*
 * Stand-in for LitePal's Connector: opens the local message store's database.
 */
package org.litepal.tablemanager;

import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.DataSupport;

public class Connector {

	public static SQLiteDatabase getDatabase() {
		return DataSupport.db();
	}
}
