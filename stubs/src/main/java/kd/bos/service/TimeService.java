/* Stand-in for the Kingdee Cosmic platform (kd.bos): the system time. */
package kd.bos.service;

import java.util.Date;

public class TimeService {

    public Date getCurrentSystemTime() {
        return new Date();
    }
}
