/*
 * Contact entry with title, details, phone, email and a display order, plus an image resource and
 * a tab name taken from the application.
 */
package com.d6.lib.models;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;

import java.io.Serializable;

public class Contact implements Serializable {

    private Long identifier;
    private String title;
    private String details;
    private String phone;
    private String email;
    /**
     * Boxed, so it may be null when no order was supplied.
     */
    private Integer order;

    /**
     * Sets only identifier; every other field stays null.
     */
    public Contact(Long identifier) {
        this.identifier = identifier;
    }

    public Contact(Long identifier, String title, String details, String phone, String email, Integer order) {
        this.identifier = identifier;
        this.title = title;
        this.details = details;
        this.phone = phone;
        this.email = email;
        this.order = order;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    /**
     * Returns a fixed drawable resource id, independent of the contact's fields.
     */
    public int getDefaultImage() {
        return R.drawable.contacts_white;
    }

    public String getDefaultName(D6CommunicatorApplication app) {
        // A string under the key "tab.contacts" held by the application wins; otherwise the
        // bundled R.string.contacts text is used.
        if (app.hasString("tab.contacts")) {
            return app.getString("tab.contacts");
        }
        return app.getString(R.string.contacts);
    }

}
