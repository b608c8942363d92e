/*
 * JAXB-bound root element describing a keyed file: its path and record size in bytes come from
 * attributes, and its fields come from repeated field elements, read through the annotated
 * setters.
 */
package com.valnoria.utilities.os4690utilities.keyed.dto;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Keyed {
    private String file = "";
    private int size = 0;
    /**
     * Stays null when no field element is present.
     */
    private List<Field> field;

    public String getFile() {
        return file;
    }

    @XmlAttribute
    public void setFile(String file) {
        this.file = file;
    }

    public int getSize() {
        return size;
    }

    @XmlAttribute
    public void setSize(int size) {
        this.size = size;
    }

    public List<Field> getField() {
        return field;
    }

    @XmlElement
    public void setField(List<Field> field) {
        this.field = field;
    }
}
