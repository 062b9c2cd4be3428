package com.garvevo.mobilesdk.publisher.mediation.millennial;

import java.util.Hashtable;

/**
 * Millennial Mediation Partner Configuration.
 */
public class MillennialConfiguration {

	/**
	 * Passed unchecked to the Millennial view constructor; MillennialPlugin refuses to build a
	 * view while this is null.
	 */
	private String apid;
	/**
	 * Must be non-null for MillennialPlugin to build a view; the inline view passes it to the
	 * Millennial view, while the interstitial view always uses "MMFullScreenAdTransition" instead.
	 */
	private String adType;
	/**
	 * Read by both views: inline still calls for an ad and turns the first returned ad into a
	 * failure, while interstitial skips the ad request entirely.
	 */
	private boolean failLoad=false;
	/**
	 * Every demographic setter writes into this table under a fixed key, and the whole table is
	 * handed to the Millennial view when it is constructed.
	 */
	private Hashtable<String, String> metaValues;

	public MillennialConfiguration() {
		// Created eagerly so the demographic getters and setters work before any table is set.
		metaValues = new Hashtable<String, String>();
	}
	

	/**
	 * Makes the ad report a loading failure instead of loading.
	 */
	public void setFailLoad(boolean failLoad) {
		this.failLoad = failLoad;
	}
	
	/**
	 * Whether the ad reports a loading failure instead of loading.
	 */
	public boolean isFailLoad() {
		return failLoad;
	}
	
	/**
	 * Gets the Apid which identifies the publisher.
	 * 
	 * @return Apid Publisher ID
	 */
	public String getApid() {
		return apid;
	}

	/**
	 * Set the publisher identifier provided by Millennial.
	 * 
	 * @param apid
	 *            Apid Publisher ID
	 */
	public void setApid(String apid) {
		this.apid = apid;
	}

	/**
	 * Get the ad type {inline or interstitial}.
	 * 
	 * @return Ad Type {inline or interstitial}
	 */
	public String getAdType() {
		return adType;
	}

	/**
	 * Set the ad type.
	 * 
	 * @param adType
	 *            Ad Type {inline or interstitial}
	 */
	public void setAdType(String adType) {
		this.adType = adType;
	}

	/**
	 * Get age.
	 * 
	 * @return Age
	 */
	public String getAge() {
		// Returns null until setAge has been called with a non-null value.
		return metaValues.get("age");
	}

	/**
	 * Set age.
	 * 
	 * @param age
	 *            Age
	 */
	public void setAge(String age) {
		// Hashtable rejects null, so passing null here throws NullPointerException instead of
		// clearing the entry; the same holds for every setter below.
		metaValues.put("age", age);
	}

	/**
	 * Get children.
	 * 
	 * @return Children
	 */
	public String getChildren() {
		return metaValues.get("children");
	}

	/**
	 * Set children.
	 * 
	 * @param children
	 *            Children
	 */
	public void setChildren(String children) {
		metaValues.put("children", children);
	}

	/**
	 * Get education.
	 * 
	 * @return Education
	 */
	public String getEducation() {
		return metaValues.get("education");
	}

	/**
	 * Set education.
	 * 
	 * @param education
	 *            Education
	 */
	public void setEducation(String education) {
		metaValues.put("education", education);
	}

	/**
	 * Get ethnicity.
	 * 
	 * @return Ethnicity
	 */
	public String getEthnicity() {
		return metaValues.get("ethnicity");
	}

	/**
	 * Set ethnicity.
	 * 
	 * @param ethnicity
	 *            Ethnicity
	 */
	public void setEthnicity(String ethnicity) {
		metaValues.put("ethnicity", ethnicity);
	}

	/**
	 * Get gender.
	 * 
	 * @return Gender
	 */
	public String getGender() {
		return metaValues.get("gender");
	}

	/**
	 * Set gender.
	 * 
	 * @param gender
	 *            Gender
	 */
	public void setGender(String gender) {
		metaValues.put("gender", gender);
	}

	/**
	 * Get height.
	 * 
	 * @return Height
	 */
	public String getHeight() {
		return metaValues.get("height");
	}

	/**
	 * Set height.
	 * 
	 * @param height
	 *            Height
	 */
	public void setHeight(String height) {
		metaValues.put("height", height);
	}

	/**
	 * Get income.
	 * 
	 * @return Income
	 */
	public String getIncome() {
		return metaValues.get("income");
	}

	/**
	 * Set income.
	 * 
	 * @param income
	 *            Income
	 */
	public void setIncome(String income) {
		metaValues.put("income", income);
	}

	/**
	 * Get keywords.
	 * 
	 * @return Keywords
	 */
	public String getKeywords() {
		return metaValues.get("keywords");
	}

	/**
	 * Set keywords.
	 * 
	 * @param keywords
	 *            Keywords
	 */
	public void setKeywords(String keywords) {
		metaValues.put("keywords", keywords);
	}

	/**
	 * Get latitude.
	 * 
	 * @return Latitude
	 */
	public String getLatitude() {
		return metaValues.get("latitude");
	}

	/**
	 * Set latitude.
	 * 
	 * @param latitude
	 *            Latitude
	 */
	public void setLatitude(String latitude) {
		metaValues.put("latitude", latitude);
	}

	/**
	 * Get longitude.
	 * 
	 * @return Longitude
	 */
	public String getLongitude() {
		return metaValues.get("longitude");
	}

	/**
	 * Set longitude.
	 * 
	 * @param longitude
	 *            Longitude
	 */
	public void setLongitude(String longitude) {
		metaValues.put("longitude", longitude);
	}

	/**
	 * Get marital.
	 * 
	 * @return Marital
	 */
	public String getMarital() {
		return metaValues.get("marital");
	}

	/**
	 * Set marital.
	 * 
	 * @param marital
	 *            Marital
	 */
	public void setMarital(String marital) {
		metaValues.put("marital", marital);
	}

	/**
	 * Get orientation.
	 * 
	 * @return Orientation
	 */
	public String getOrientation() {
		return metaValues.get("orientation");
	}

	/**
	 * Set orientation.
	 * 
	 * @param orientation
	 *            Orientation
	 */
	public void setOrientation(String orientation) {
		metaValues.put("orientation", orientation);
	}

	/**
	 * Get politics.
	 * 
	 * @return Politics
	 */
	public String getPolitics() {
		return metaValues.get("politics");
	}

	/**
	 * Set politics.
	 * 
	 * @param politics
	 *            Politics
	 */
	public void setPolitics(String politics) {
		metaValues.put("politics", politics);
	}

	/**
	 * Get width.
	 * 
	 * @return Width
	 */
	public String getWidth() {
		return metaValues.get("width");
	}

	/**
	 * Set width.
	 * 
	 * @param width
	 *            Width
	 */
	public void setWidth(String width) {
		metaValues.put("width", width);
	}

	/**
	 * Get zip code.
	 * 
	 * @return Zip code
	 */
	public String getZipCode() {
		// The key is "zip", not "zipCode", so getMetaValues() exposes this entry under "zip".
		return metaValues.get("zip");
	}

	/**
	 * Set zip code.
	 * 
	 * @param zipCode
	 *            Zip code
	 */
	public void setZipCode(String zipCode) {
		metaValues.put("zip", zipCode);
	}

	/**
	 * Get global meta values.
	 * 
	 * @return global meta values
	 */
	public Hashtable<String, String> getMetaValues() {
		// Returns the live table, so changes made by the caller are seen by this configuration and
		// by later getters.
		return metaValues;
	}

	/**
	 * Set global meta values.
	 * 
	 * @param metaValues
	 *            global meta values
	 */
	public void setMetaValues(Hashtable<String, String> metaValues) {
		// Replaces the table wholesale: values set earlier through the setters are dropped, and a
		// null table makes every getter and setter throw.
		this.metaValues = metaValues;
	}

}
