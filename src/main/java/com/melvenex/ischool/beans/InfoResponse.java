package com.melvenex.ischool.beans;

import java.util.List;

/**
 * Server response read by Gson; registered in DaoMaster without a table.
 */
public class InfoResponse extends ResponseCode {

    private Long id;
    private List<Info> infos;

    public InfoResponse() {
    }

    public InfoResponse(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<Info> getInfos() {
        return infos;
    }

    public void setInfos(List<Info> infos) {
        this.infos = infos;
    }

}
