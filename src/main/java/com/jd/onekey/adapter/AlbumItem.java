/*
 * Holds one album's state for the list adapter: its folder path, description, media paths,
 * forwarding flag, category, and reminder and visibility settings. Most getters turn null into ""
 * or an empty list so display code can test and concatenate without null checks. Items sort by
 * creation date.
 */
package com.jd.onekey.adapter;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlbumItem implements Comparable {
	private Date createDate;
	private Date downDate;
	private String description;
	private List<Bitmap> pics;
	private List<String> picPaths;
	private String path;
	private boolean isTransed;
	private String label;
	private String prompt;
	private String see;

	public String getPrompt() {
		return prompt == null ? "" : prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public String getSee() {
		return see == null ? "" : see;
	}

	public void setSee(String see) {
		this.see = see;
	}

	public String getLabel() {
		return label == null ? "" : label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isTransed() {
		return isTransed;
	}

	public void setTransed(boolean isTransed) {
		this.isTransed = isTransed;
	}

	/**
	 * When unset, a new empty list is returned on each call, so adding to it does not change the
	 * item; use setPicPaths instead.
	 */
	public List<String> getPicPaths() {
		return picPaths == null ? new ArrayList<String>() : picPaths;
	}

	public void setPicPaths(List<String> picPaths) {
		this.picPaths = picPaths;
	}

	public String getPath() {
		return path == null ? "" : path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public Date getDownDate() {
		return downDate;
	}

	public void setDownDate(Date downDate) {
		this.downDate = downDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getDescription() {
		return description == null ? "" : description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Unlike the other getters, this returns null when pics was never set.
	 */
	public List<Bitmap> getPics() {
		return pics;
	}

	public void setPics(List<Bitmap> pics) {
		this.pics = pics;
	}

	@Override
	public int compareTo(Object another) {
		AlbumItem o = (AlbumItem) another;
		return createDate.compareTo(o.createDate);
	}
}
