package com.melvenex.ischool.beans;

import java.util.List;

/**
 * Server response read by Gson; registered in DaoMaster without a table.
 */
public class Exchange extends ResponseCode {

    private Long id;
    private List<Goods> goods;

    public Exchange() {
    }

    public Exchange(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<Goods> getGoods() {
        return goods;
    }

    public void setGoods(List<Goods> goods) {
        this.goods = goods;
    }

}
