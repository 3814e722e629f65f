/*
 * Holds a score record as a nullable id plus a list of OwnTest entries; OwnScoreDao stores only
 * the id, so the tests list is never written to OWN_SCORE.
 */
package com.melvenex.ischool.beans;

import java.util.List;

/**
 * Entity mapped to table "OWN_SCORE".
 */
public class OwnScore extends ResponseCode {

    private Long id;
    private List<OwnTest> tests;

    public OwnScore() {
    }

    public OwnScore(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<OwnTest> getTests() {
        return tests;
    }

    public void setTests(List<OwnTest> tests) {
        this.tests = tests;
    }

}
