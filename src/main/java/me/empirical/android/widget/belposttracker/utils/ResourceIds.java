/*
 * Holds shared constants: view ids for sixteen label slots, six drawable ids, and integer
 * sentinels including the custom refresh interval marker that RefreshIntervalMapper compares
 * against.
 */
package me.empirical.android.widget.belposttracker.utils;

import me.empirical.android.widget.belposttracker.R;

/**
 * Resource ID constants.
 */
public class ResourceIds 
{
	/**
	 * Slot ids come from the generated R class, so their values are set at build time; slots 1 to
	 * 16 map to lblSlot1 through lblSlot16.
	 */
	public final static Integer resourceIdSlot1 = R.id.lblSlot1;
	public final static Integer resourceIdSlot2 = R.id.lblSlot2;
	public final static Integer resourceIdSlot3 = R.id.lblSlot3;
	public final static Integer resourceIdSlot4 = R.id.lblSlot4;
	public final static Integer resourceIdSlot5 = R.id.lblSlot5;
	public final static Integer resourceIdSlot6 = R.id.lblSlot6;
	public final static Integer resourceIdSlot7 = R.id.lblSlot7;
	public final static Integer resourceIdSlot8 = R.id.lblSlot8;
	public final static Integer resourceIdSlot9 = R.id.lblSlot9;
	public final static Integer resourceIdSlot10 = R.id.lblSlot10;
	public final static Integer resourceIdSlot11 = R.id.lblSlot11;
	public final static Integer resourceIdSlot12 = R.id.lblSlot12;
	public final static Integer resourceIdSlot13 = R.id.lblSlot13;
	public final static Integer resourceIdSlot14 = R.id.lblSlot14;
	public final static Integer resourceIdSlot15 = R.id.lblSlot15;
	public final static Integer resourceIdSlot16 = R.id.lblSlot16;

    public final static Integer abcMenuHardkeyPanelMult = R.drawable.abc_menu_hardkey_panel_mtrl_mult;
    public final static Integer abcPopupBackgroundMult = R.drawable.abc_popup_background_mtrl_mult;
    public final static Integer abcRatingbarIndicatorMaterial = R.drawable.abc_ratingbar_indicator_material;
    public final static Integer abcRatingbarSmallMaterial = R.drawable.abc_ratingbar_small_material;
    public final static Integer abcRatingbarMaterial = R.drawable.abc_ratingbar_material;
    public final static Integer abcScrubberControlOffMtrlAlpha = R.drawable.abc_scrubber_control_off_mtrl_alpha;

	/**
	 * The value -1 differs from customIntervalValue's -2, and both are negative, so neither can
	 * equal one of the positive millisecond intervals RefreshIntervalMapper produces.
	 */
	public final static Integer unsetValue = -1;

	/**
	 * These three are plain literals rather than R references; because every field here is an
	 * Integer, comparing one with an int unboxes it to a numeric check.
	 */
	public final static Integer resourceIdHigh1 = 520093704;
	public final static Integer resourceIdHigh2 = 520093703;
	public final static Integer resourceIdHigh3 = 520093702;
	
	/*
	 * Used for the custom refresh interval.
	 */
	public final static Integer customIntervalValue = -2;

	
}
