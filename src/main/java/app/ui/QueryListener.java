/*
 * Callback that hands a query string to the implementer through onQuery.
 */
package app.ui;

public interface QueryListener { 	void onQuery(String queryString); }
