/*
 * Plain data holder for one order; every field is a wrapper or object type, so a missing value can
 * be null. OrdersDao stores each field in its own ORDERS column and rebuilds instances through the
 * full constructor, whose parameter order must stay in step with the column order there.
 */
package com.melvenex.ischool.beans;

/**
 * Entity mapped to table "ORDERS".
 */
public class Orders {

    /**
     * Null until an insert assigns the rowid, which OrdersDao then writes back through setId.
     */
    private Long id;
    private Integer type;
    /**
     * OrdersDao stores this as epoch milliseconds in an INTEGER column and rebuilds it with new
     * Date(long), so millisecond precision survives a round trip.
     */
    private java.util.Date time;
    private String ordernumber;
    private String postname;
    private String postphone;
    private String postaddress;
    private String postcode;
    private String visualcode;
    private String pic;
    private String name;
    private Integer amount;
    /**
     * OrdersDao binds this as a double into a REAL column and reads it back with getFloat, so a
     * value like 0.1f comes back as the same float.
     */
    private Float integral;
    private String status;

    public Orders() {
    }

    /**
     * Sets only the key and leaves every other field null.
     */
    public Orders(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the column offsets 0 to 13 used by OrdersDao.readEntity, so a new
     * field must be added at the same place in both.
     */
    public Orders(Long id, Integer type, java.util.Date time, String ordernumber, String postname, String postphone, String postaddress, String postcode, String visualcode, String pic, String name, Integer amount, Float integral, String status) {
        this.id = id;
        this.type = type;
        this.time = time;
        this.ordernumber = ordernumber;
        this.postname = postname;
        this.postphone = postphone;
        this.postaddress = postaddress;
        this.postcode = postcode;
        this.visualcode = visualcode;
        this.pic = pic;
        this.name = name;
        this.amount = amount;
        this.integral = integral;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public java.util.Date getTime() {
        return time;
    }

    public void setTime(java.util.Date time) {
        this.time = time;
    }

    public String getOrdernumber() {
        return ordernumber;
    }

    public void setOrdernumber(String ordernumber) {
        this.ordernumber = ordernumber;
    }

    public String getPostname() {
        return postname;
    }

    public void setPostname(String postname) {
        this.postname = postname;
    }

    public String getPostphone() {
        return postphone;
    }

    public void setPostphone(String postphone) {
        this.postphone = postphone;
    }

    public String getPostaddress() {
        return postaddress;
    }

    public void setPostaddress(String postaddress) {
        this.postaddress = postaddress;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getVisualcode() {
        return visualcode;
    }

    public void setVisualcode(String visualcode) {
        this.visualcode = visualcode;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Float getIntegral() {
        return integral;
    }

    public void setIntegral(Float integral) {
        this.integral = integral;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
