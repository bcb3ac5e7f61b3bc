// Stand-in for the Phaxio fax service client (the fax network can't be reached here): faxes are kept in the process.
package com.phaxio;

import com.phaxio.repositories.FaxRepository;

public class Phaxio {

    public final FaxRepository fax = new FaxRepository();

    public Phaxio(String key, String secret) {
    }
}
