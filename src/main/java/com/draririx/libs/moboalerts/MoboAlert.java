package com.draririx.libs.moboalerts;

import com.draririx.libs.entity.Entity;

/**
 * Serialized whole into an Intent extra, so any new field must be Serializable. Each field maps to
 * a column in MoboAlertDao and must be added there too.
 */
class MoboAlert extends Entity
{
	private static final long serialVersionUID = 1722965192165916851L;
	/**
	 * The alert query compares these type strings with SQL LIKE. A value containing '%' or '_'
	 * would match more than itself.
	 */
	public static final String TYPE_ALERT = "alert";
    public static final String TYPE_REVIEW = "review";
    public static final String TYPE_SHARE = "share";
    public static final String TYPE_CROSS_PROMO = "cross_promo";

    /**
     * Any other period type, including null, never matches the query, so the ad is never shown.
     */
    public static final String REPEAT_PERIOD_TYPE_TIME = "time";
    public static final String REPEAT_PERIOD_TYPE_LAUNCHES = "launches";
    
    // ================================================
    // For all tye/types these fields should be used
    // =================== START ======================
    /** Will be used as title for alert */
    public String title;
    /** Will be used as message for alert (HTML) */
    public String msg;

    /**
     *  Type of ad. Used TYPE_* one
     *  <br>Possible values: $TYPE_ALERT, $TYPE_REVIEW, $TYPE_SHARE, $TYPE_CROSS_PROMO
     */
    public String type;

    /**
     *  Text for negative action/button - if not set then button will not be shown.
     */
    public String buttonNegativeText;
    /**
     *  Text for neutral action/button - if not set then button will not be shown.
     */
    public String buttonNeutralText;
    /**
     *  Text for positive action/button - if not set then button will not be shown.
     */
    public String buttonPositiveText;
    /**
     *  Extra info used on positive button click:
     *  <br>* in case of $TYPE_SHARE - this is text, which will be shared
     *  <br>* for other types - this is an url, which will be opened (if not set, nothing is opened)
     */
    public String buttonPositiveExtra;

    /**
     *  URL for image (if it should be displayed - may be null) this will be automatically downloaded from internet
     */
    public String imageUrl;
    // =================== END ======================

    // ================================================
    // Next fields depends on value of type/action
    // ================================================
    /**
     *  Title of the created intent for sharing - it's used only for tye/type = TYPE_SHARE
     */
    public String shareTitle;
    /**
     *  App package name - if app with given package is found on device, then ad will not be shown - it's used only for tye/type = TYPE_CROSS_PROMO
     */
    public String crossPromoAppPackage;

    // ================================================
    // Next fields are needed for determine will be ad shown or not
    // ================================================
    /** Ad is repeated until it was shown this number of times, even if isDone=true */
    public int forceRepeatCount;
    /**
     *  Ads with higher priority are shown before other ads
     *  <br>default priority is 0
     */
    public int repeatPriority;

    /**
     *  Ad will be shown next time only after !repeatPeriod! elapsed.
     *  <br>Possible values: REPEAT_PERIOD_TYPE_TIME, REPEAT_PERIOD_TYPE_LAUNCHES
     */
    public String repeatPeriodType;
    /** This param depends on !repeatPeriodType!. In case of REPEAT_PERIOD_TYPE_TIME value is in millis. In case REPEAT_PERIOD_TYPE_LAUNCHES   this will be number of launches */
    public long repeatPeriod;

    // ================================================
    // Show state and delays
    // ================================================
    /**
     * Time in millis since install which must elapse before the first show
     */
    public long firstShowDelayTime;
    /**
     * Number of launches which must be reached before the first show
     */
    public int firstShowDelayLaunches;

    /**
     * Set when the dialog is built. The query adds repeatPeriod to this time
     * (REPEAT_PERIOD_TYPE_TIME) or to lastShowLaunches (REPEAT_PERIOD_TYPE_LAUNCHES) to decide the
     * next show. Both start at 0, so the first show depends only on the first-show delays.
     */
    public long lastShowTime;
    public int lastShowLaunches;
    /** Number of times this ad was shown */
    public int shownCount;
    /** Set when user clicked a button; ad is then shown again only while shownCount < forceRepeatCount */
    public boolean isDone;

	public MoboAlert()
	{
		super();
	}
}
