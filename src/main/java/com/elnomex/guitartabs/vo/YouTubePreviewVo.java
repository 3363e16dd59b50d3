package com.elnomex.guitartabs.vo;

/**
 * One YouTube video related to a song: its title, duration text, thumbnail image URL, page link
 * and video id.
 */
public class YouTubePreviewVo {
	private String title;
	private String duration;
	private String image;
	private String link;
	private String video;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public void setVideo(String video) {
		this.video = video;
	}
}
