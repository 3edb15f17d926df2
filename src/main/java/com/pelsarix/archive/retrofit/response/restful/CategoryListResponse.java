/*
 * Gson wrapper for the category array as CategoryBean entries, read through getCategoryList and
 * replaced through setCategories; a missing key leaves it null.
 */
package com.pelsarix.archive.retrofit.response.restful;

import com.pelsarix.archive.retrofit.response.restful.bean.CategoryBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryListResponse {
    @SerializedName("category")
    private List<CategoryBean> categoryList;

    public List<CategoryBean> getCategoryList() {
        return categoryList;
    }

    public void setCategories(List<CategoryBean> categoryList) {
        this.categoryList = categoryList;
    }
}
