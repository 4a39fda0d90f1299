package app.remote;

import java.io.Serializable;
import java.util.Date;
import java.util.ArrayList;

/**
 * A timed post: its albums, the groups and labels it goes to, the days and time it runs.
 */
public class DatedItem implements Serializable {
    /** Identifies the timer; set when it is made and never changed. */
    public Date sortDate;
    public ArrayList<String> items;
    public ArrayList<String> tags;
    public ArrayList<String> labels;
    public Date startDate;
    public Date endDate;
    /** Time of day of the first post. */
    public Date lastUpdate;
    /** Minutes between posts. */
    public int count;
    public int rank;
    public boolean visible;
}
