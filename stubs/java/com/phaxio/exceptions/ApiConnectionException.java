// Stand-in for the Phaxio fax service client (the fax network can't be reached here); nothing here fails to connect.
package com.phaxio.exceptions;

public class ApiConnectionException extends RuntimeException {

    public ApiConnectionException(String message) {
        super(message);
    }
}
