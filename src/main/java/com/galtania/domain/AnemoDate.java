/*
 * Holds one anemometer reading with text fw and fl, a numeric fs wind speed, its own row id, and
 * did linking it to its measurement document.
 */
package com.galtania.domain;

public class AnemoDate {

    private int id;

    private String fw;
    private String fl;
    /**
     * The anemodata table stores this in a float column.
     */
    private double fs; // 风速值

    private int did; // 测量文件id

    public AnemoDate() {
        super();
    }

    /**
     * id and did stay 0 here, so did has to be set separately to tie the reading to a document.
     */
    public AnemoDate(String fw, String fl, double fs) {
        this.fw = fw;
        this.fl = fl;
        this.fs = fs;
    }

    /**
     * Carries every field, including the row id and document id.
     */
    public AnemoDate(int id, String fw, String fl, double fs, int did) {
        this.id = id;
        this.fw = fw;
        this.fl = fl;
        this.fs = fs;
        this.did = did;
    }

    public int getId() {
        return id;
    }

    public String getFw() {
        return fw;
    }

    public String getFl() {
        return fl;
    }

    public double getFs() {
        return fs;
    }

    public int getDid() {
        return did;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFw(String fw) {
        this.fw = fw;
    }

    public void setFl(String fl) {
        this.fl = fl;
    }

    public void setFs(double fs) {
        this.fs = fs;
    }

    public void setDid(int did) {
        this.did = did;
    }

}
