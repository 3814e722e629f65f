/*
 * Carries an id and a list of SamHistory records named samfeedback; SamHistoryResponseDao maps
 * only the id, so samfeedback is held in memory and never stored by it.
 */
package com.melvenex.ischool.beans;

import java.util.List;

/**
 * Server response read by Gson; registered in DaoMaster without a table.
 */
public class SamHistoryResponse extends ResponseCode {

    private Long id;
    private List<SamHistory> samfeedback;

    public SamHistoryResponse() {
    }

    public SamHistoryResponse(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<SamHistory> getSamfeedback() {
        return samfeedback;
    }

    public void setSamfeedback(List<SamHistory> samfeedback) {
        this.samfeedback = samfeedback;
    }

}
