/*
 * Empty model with no fields, so deserializing a body into it keeps none of its content.
 */
package com.pelsarix.archive.retrofit.response.restful;

@SuppressWarnings("unused")
public class DummyResponse {
}
