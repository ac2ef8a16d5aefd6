/*
 * A Serializable record of the user, built in one constructor call. Only id and loginType have
 * getters, so name, email, phone, image and status are stored but not read back through this
 * class.
 */
package com.zalmetor.models;

import java.io.Serializable;

/**
 * The signed-in user; its id goes into every request.
 */
public class UserInfo implements Serializable {

    private String id, name, email, phone, image, status, loginType;

    public UserInfo(String id, String name, String email, String phone, String image, String status, String loginType) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.image = image;
        this.status = status;
        this.loginType = loginType;
    }

    public String getId() {
        return id;
    }

    public String getLoginType() {
        return loginType;
    }
}
