/*
 * Callback interface taking an HTTP status code and its AsyncHttpQuery.
 */
package com.pelsarix.archive.service;

public interface IAsyncHttpQueryListener {
	public void onQueryFinished(final Integer statusCode, final AsyncHttpQuery query);
}
