/*
 * Holds the paging counters of a JSON response, which Gson reads and writes under keys matching
 * the field names. Every field carries @Expose, so each one is still included when Gson is built
 * to skip fields without that annotation. The fields are Integer wrappers with no defaults, so a
 * key missing from the JSON leaves that field null.
 */
package com.d6.lib.coupons.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Paging {

    /**
     * Integer rather than int, so an absent or null key stays null instead of becoming zero.
     */
    @SerializedName("pageSize")
    @Expose
    private Integer pageSize;
    @SerializedName("pageOffset")
    @Expose
    private Integer pageOffset;
    @SerializedName("numItemsOnPage")
    @Expose
    private Integer numItemsOnPage;
    @SerializedName("numItemsInTotal")
    @Expose
    private Integer numItemsInTotal;
    @SerializedName("numPages")
    @Expose
    private Integer numPages;

    /**
     *
     * @return
     * The pageSize
     */
    public Integer getPageSize() {
        // May return null. Unboxing the result into an int then throws NullPointerException.
        return pageSize;
    }

    /**
     *
     * @param pageSize
     * The pageSize
     */
    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    /**
     *
     * @return
     * The pageOffset
     */
    public Integer getPageOffset() {
        return pageOffset;
    }

    /**
     *
     * @param pageOffset
     * The pageOffset
     */
    public void setPageOffset(Integer pageOffset) {
        this.pageOffset = pageOffset;
    }

    /**
     *
     * @return
     * The numItemsOnPage
     */
    public Integer getNumItemsOnPage() {
        return numItemsOnPage;
    }

    /**
     *
     * @param numItemsOnPage
     * The numItemsOnPage
     */
    public void setNumItemsOnPage(Integer numItemsOnPage) {
        this.numItemsOnPage = numItemsOnPage;
    }

    /**
     *
     * @return
     * The numItemsInTotal
     */
    public Integer getNumItemsInTotal() {
        // Like the other counters, this is only what the JSON carried. Nothing here checks it
        // against numItemsOnPage or numPages.
        return numItemsInTotal;
    }

    /**
     *
     * @param numItemsInTotal
     * The numItemsInTotal
     */
    public void setNumItemsInTotal(Integer numItemsInTotal) {
        this.numItemsInTotal = numItemsInTotal;
    }

    /**
     *
     * @return
     * The numPages
     */
    public Integer getNumPages() {
        // Null if the response omitted numPages. No value is computed from pageSize and
        // numItemsInTotal.
        return numPages;
    }

    /**
     *
     * @param numPages
     * The numPages
     */
    public void setNumPages(Integer numPages) {
        this.numPages = numPages;
    }

}
