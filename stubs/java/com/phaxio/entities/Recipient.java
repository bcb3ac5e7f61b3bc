// Stand-in for the Phaxio fax service client (the fax network can't be reached here): one number a fax went to.
package com.phaxio.entities;

public class Recipient {

    public String phoneNumber;
    public String status;
    public String errorType;
    public String errorMessage;
}
