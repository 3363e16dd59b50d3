package com.elnomex.guitartabs.vo;

import com.elnomex.guitartabs.util.Constants;

public class GpDurationVo {
	
	/**
	 * Valid types run from -2 to 5, which maps onto DURATION_VALUES[0] (whole) through
	 * DURATION_VALUES[7] (128th).
	 */
	public static final int MIN_TYPE = -2;
	public static final int MAX_TYPE = 5;
	
    // Duration to float value, indexed by type + 2
    public static final float DURATION_VALUES[] = new float[] {
    		1.0f, //Whole
    		0.5f, //Half
    		0.25f, //Quarter
    		0.125f, //Eighth
    		0.0625f, //16th
    		0.03125F, //32nd
    		0.015625F, //64th
    		0.0078125F //128th
};
	
	private int type = 0;
	
	private int renderType;
	
	
	
	/**
	 * 1.0 = whole, 2.0 = half note, 4.0 = quarter, 8.0 = eigth, etc.
	 */
	private float durationFactor = Constants.DURATION_FACTOR_WHOLE;
	
	
	public int getRenderType() {
		return renderType;
	}


	public void setRenderType(int renderType) {
		this.renderType = renderType;
	}


	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param aType the type to set
	 */
	public void setType(int aType) {
		// An out-of-range type falls back to MAX_TYPE instead of being rejected.
		if(aType >= MIN_TYPE && aType <= MAX_TYPE){
			this.type = aType;
			// Stores the reciprocal of the table value, e.g. type 1 gives 0.125, so the factor is
			// 8.0.
			this.durationFactor = 1.0f/getDurationFloatValue();
		}
		else{
			this.type = MAX_TYPE;
		}
	}


	/**
	 * Computed from type on each call, not read from the stored durationFactor field. Out-of-range
	 * types give 0.
	 */
	public float getDurationFactor() {
		float ret = 0;
		if(type >= MIN_TYPE && type <= MAX_TYPE){
			ret = 1.0f/DURATION_VALUES[type+2];
		}
		return ret;
	}
	
	public float getDurationFloatValue(){
		float ret = 0.0f;
		
		// Returns 0 when type + 2 points past the end of the table.
		if(DURATION_VALUES.length > type + 2){
			ret = DURATION_VALUES[type+2];
		}
		
		
		return ret;
	}


	/**
	 * @param durationFactor the durationFactor to set
	 */
	public void setDurationFactor(float durationFactor) {
		this.durationFactor = durationFactor;
	}

}
