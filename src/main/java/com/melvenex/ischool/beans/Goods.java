/*
 * Plain data holder for one row of the GOODS table, read and written by GoodsDao; each field is a
 * nullable wrapper, so a NULL column maps to null rather than to zero.
 */
package com.melvenex.ischool.beans;

/**
 * Entity mapped to table "GOODS".
 */
public class Goods {

    private Long id;
    private Long goodid;
    private String name;
    private Integer price;
    /**
     * Kept as Float and stored in a REAL column.
     */
    private Float integral;
    private Integer stock;
    private Integer type;
    private String pic;
    private String detail;

    public Goods() {
    }

    /**
     * Sets only the key and leaves every other field null.
     */
    public Goods(Long id) {
        this.id = id;
    }

    /**
     * Parameter order follows the GOODS column order, which GoodsDao.readEntity relies on because
     * it passes cursor values by position.
     */
    public Goods(Long id, Long goodid, String name, Integer price, Float integral, Integer stock, Integer type, String pic, String detail) {
        this.id = id;
        this.goodid = goodid;
        this.name = name;
        this.price = price;
        this.integral = integral;
        this.stock = stock;
        this.type = type;
        this.pic = pic;
        this.detail = detail;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getGoodid() {
        return goodid;
    }

    public void setGoodid(Long goodid) {
        this.goodid = goodid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Float getIntegral() {
        return integral;
    }

    public void setIntegral(Float integral) {
        this.integral = integral;
    }

    public Integer getStock() {
        return stock;
    }

    public void setStock(Integer stock) {
        this.stock = stock;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

}
