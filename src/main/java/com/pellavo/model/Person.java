/*
 * Holds two private URL strings, one for a full image and one for its preview.
 */
package com.pellavo.model;

public class Person {

	private String imageURL;
	private String preViewURL;

}
