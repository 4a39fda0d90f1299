/*
 * Holds one album entry: its folder path, text content, category, publish flag, dates, remind and
 * visibility settings, and picture paths. The string getters return "" and getImages returns a new
 * empty list in place of null, so callers such as AlbumAdapter need no null checks. On an item
 * with no images set, the list from getImages is not stored, so adding to it changes nothing.
 */
package album;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlbumItem implements Comparable{
	private  Date date;
	private String content, category, path;
	private Date endDate;
	private boolean published;
	public String getRemindWho() {
		return remindWho==null?"":remindWho;
	}

	public void setRemindWho(String remindWho) {
		this.remindWho = remindWho;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private String name,remindWho,visibility;
	private List<String> images;

	public Date getDate() {
		return date;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public void setPublished(boolean published) {
		this.published = published;
	}
	public String getContent() {
		return content==null?"":content;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setPath(String path) {
		this.path = path;
	}
	/**
	 * Orders items by date alone. Both items need a non-null date, and an argument that is not an
	 * AlbumItem fails the cast with ClassCastException.
	 */
	@Override
	public int compareTo(Object o) {
		AlbumItem item = (AlbumItem) o;

		return date.compareTo(item.date);
	}
	public String getCategory() {
		return category==null?"":category;
	}

	public String getPath() {
		return path==null?"":path;
	}

	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}

	public List<String> getImages() {
		return images==null?new ArrayList<String>():images;
	}

	public String getVisibility() {
		return visibility==null?"":visibility;
	}

	public boolean isPublished() {
		return published;
	}
}
