/*
 * Stand-in for LitePal's ClusterQuery: the chained query select(..).where(..).order(..).find(..)
 * of the local message store (see DataSupport).
 */
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

	String[] mColumns;
	String[] mConditions;
	String mOrderBy;

	public ClusterQuery where(String... conditions) {
		mConditions = conditions;
		return this;
	}

	public ClusterQuery order(String column) {
		mOrderBy = column;
		return this;
	}

	public <T> List<T> find(Class<T> modelClass) {
		return DataSupport.query(modelClass, mColumns, mConditions, mOrderBy);
	}
}
