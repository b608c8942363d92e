package com.valnoria.utilities.os4690utilities.keyed.dto;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

/**
 * One field element of the descriptor: id, type (pd, flags, string or garbage) and size in bytes.
 * The value bytes are set and read by KeyedDataSource, not taken from the XML.
 */
public class Field {
    private String id;
    private String type;
    private int size = 0;
    private byte[] value;

    public String getId() {
        return id;
    }

    @XmlAttribute
    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    @XmlAttribute
    public void setType(String type) {
        this.type = type;
    }

    public int getSize() {
        return size;
    }

    @XmlAttribute
    public void setSize(int size) {
        this.size = size;
    }

    public byte[] getValue() {
        return value;
    }

    @XmlTransient
    public void setValue(byte[] value) {
        this.value = value;
    }
}
