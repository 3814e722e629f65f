package com.melvenex.ischool.beans.custom;

import com.melvenex.ischool.beans.ResponseCode;

/**
 * Answer of /1/user/register: order 0 = data wrong, 1 = ask a second phone, 2 = ask the name.
 */
public class RegisterOrder extends ResponseCode {
    private int order;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
