package com.pelsarix.archive.retrofit.response.restful.bean;

/**
 * One category of the REST catalogue, as CategoryListResponse lists them; nothing reads its fields.
 */
public class CategoryBean {
}
