/*
 * Serializable list entry ordered by sortDate, earliest first; sorting throws if any sortDate is
 * null or an element is not a ListItem.
 */
package app.remote;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ListItem implements Serializable,Comparable {
	public boolean enabled;
	public boolean visible;

	public int rank;
	public int count;
	public Date lastUpdate;
	public Date sortDate;
	public Date startDate;
	public Date endDate;
	public ArrayList<String> tags;   
	public ArrayList<String> labels;  
	public List<String> items;

	@Override
	public int compareTo(Object another) {
		return this.sortDate.compareTo(((ListItem)another).sortDate);
	}
	
}
