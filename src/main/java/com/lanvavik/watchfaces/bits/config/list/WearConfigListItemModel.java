package com.lanvavik.watchfaces.bits.config.list;

/**
 * A model representing the data used in a list including an icon, title, background color and user data.
 */
public class WearConfigListItemModel {

	/**
	 * The background color.
	 */
	private Integer mBackgroundColor;

	/**
	 * The icon resource id.
	 */
	private Integer mIconResourceId;

	/**
	 * The title resource id.
	 */
	private Integer mTitleResourceId;

	/**
	 * The user data for referencing a user data array.
	 */
	private Object mUserData;

	/**
	 * Instantiates a new wear config list item model.
	 *
	 * @param iconResourceId the icon resource id
	 * @param titleResourceId the title resource id
	 *
	 */
	public WearConfigListItemModel(final Integer iconResourceId, final Integer titleResourceId){
		// Leaves the background color and user data null. Every field is boxed, so null means not
		// set.
		this(iconResourceId, titleResourceId, null);
	}

	/**
	 * Instantiates a new wear config list item model.
	 *
	 * @param iconResourceId the icon resource id
	 * @param titleResourceId the title resource id
	 * @param backgroundColor the background color
	 *
	 */
	public WearConfigListItemModel(final Integer iconResourceId, final Integer titleResourceId, final Integer backgroundColor){
		this(iconResourceId, titleResourceId, backgroundColor, null);
	}

	/**
	 * Instantiates a new wear config list item model.
	 *
	 * @param iconResourceId the icon resource id
	 * @param titleResourceId the title resource id
	 * @param backgroundColor the background color
	 * @param userData the user data object for referencing a user data array
	 *
	 */
	public WearConfigListItemModel(final Integer iconResourceId, final Integer titleResourceId, final Integer backgroundColor, final Object userData){
		// No argument is checked. Any field may be null, and callers of the getters must handle
		// that.
		mBackgroundColor = backgroundColor;
		mIconResourceId = iconResourceId;
		mTitleResourceId = titleResourceId;
		mUserData = userData;
	}

	/**
	 * Gets the user data.
	 * @return The user data in any form
	 */
	public Object getUserData() {
		// Returned exactly as stored, so callers cast it back to whatever type they put in.
		return mUserData;
	}

	/**
	 * Sets the user data.
	 *
	 * @param userData The user data
	 */
	public void setUserData(final Object userData) {
		mUserData = userData;
	}

	/**
	 * Gets the background color.
	 * @return The background color
	 */
	public Integer getBackgroundColor(){
		return mBackgroundColor;
	}

	/**
	 * Sets the background color.
	 *
	 * @param color The background color
	 */
	public void setBackgroundColor(final Integer color){
		// Accepts null, which puts the color back to not set.
		mBackgroundColor = color;
	}

	/**
	 * Gets the icon resource.
	 * @return The icon resource
	 */
	public Integer getIconResourceId(){
		return mIconResourceId;
	}

	/**
	 * Sets the icon resource.
	 *
	 * @param iconResourceId The icon Resource ID
	 */
	public void setIconResourceId(final Integer iconResourceId){
		mIconResourceId = iconResourceId;
	}

	/**
	 * Gets the title resource.
	 * @return The title resource
	 */
	public Integer getTitleResourceId(){
		return mTitleResourceId;
	}

	/**
	 * Sets the title resource.
	 *
	 * @param titleResourceId The title Resource ID
	 */
	public void setTitleResourceId(final Integer titleResourceId){
		mTitleResourceId = titleResourceId;
	}

}
