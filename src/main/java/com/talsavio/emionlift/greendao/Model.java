/*
 * Plain entity that ModelDao maps to one row of MODEL, each field to the column at the same
 * position.
 */
package com.talsavio.emionlift.greendao;

/**
 * One recorded use of the device: the mode's name, its time as mm:ss and the date it ended.
 */
public class Model {
    /**
     * Null until the row is inserted; ModelDao then sets the new row id here, and a non-null id
     * marks the entity as stored.
     */
    private Long id;
    private String model_name;
    private String time;
    private String addTime;

    public Model() {
    }

    public Model(Long id, String model_name, String time, String addTime) {
        this.id = id;
        this.model_name = model_name;
        this.time = time;
        this.addTime = addTime;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getModel_name() {
        return this.model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAddTime() {
        return this.addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }
}
