// Stand-in for 7moor's Peer: one customer-service group a visitor can be put through to.
package com.moor.imkf.model.entity;

import java.io.Serializable;

public class Peer implements Serializable {
    private final String id;
    private final String name;

    public Peer(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
