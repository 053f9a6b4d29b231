/*
 * Plain holder for a link's title, description and URL.
 */
package cn.galbelor.ting.background.model;

public class LinkInfo {
	public String title;
	public String description;
	public String url;
}
