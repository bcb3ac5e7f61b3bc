// Stand-in for the Phaxio fax service client (the fax network can't be reached here): a sent fax.
package com.phaxio.resources;

import com.phaxio.entities.Recipient;

import java.util.Date;
import java.util.List;

public class Fax {

    private final int id;
    public Date createdAt;
    public Date completedAt;
    public int pageCount;
    public String status;
    public List<Recipient> recipients;

    public Fax(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
