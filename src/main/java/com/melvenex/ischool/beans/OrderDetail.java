/*
 * Holds an id key and a list of Orders; OrderDetailDao persists only the id, while the orders list
 * and anything inherited from ResponseCode stay in memory.
 */
package com.melvenex.ischool.beans;

import java.util.List;

/**
 * Server response read by Gson; registered in DaoMaster without a table.
 */
public class OrderDetail extends ResponseCode {

    private Long id;
    private List<Orders> orders;

    public OrderDetail() {
    }

    public OrderDetail(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<Orders> getOrders() {
        return orders;
    }

    public void setOrders(List<Orders> orders) {
        this.orders = orders;
    }

}
