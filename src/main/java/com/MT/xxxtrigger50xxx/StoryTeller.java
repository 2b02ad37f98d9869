/*
 * Simulates weather with two values. A cloud coverage state is re-rolled every 600 calls of
 * tickStoryTeller, and a cloud level from 0 to 3 is re-rolled every 30 calls from that coverage.
 * getCurrentCloudLevel reports the level, or 0 when MineMain.useCloudCoverage is off.
 */
package com.MT.xxxtrigger50xxx;

import com.MT.triggersUtility.TUMaths;

public class StoryTeller {
	private CloudCoverage currentCoverage = CloudCoverage.CLEAR;
	private int currentCloudLevel = 0;
	
	/**
	 * Starts at 0, so the first tick drops it to -1 and rolls a coverage at once.
	 */
	private int coverageTimer = 0;
	public StoryTeller() {
		
	}
	
	public CloudCoverage getCloudCoverage() {
		return currentCoverage;
	}
	
	public void tickStoryTeller() {
		coverageTimer--;
		if(coverageTimer <= 0) {
			coverageTimer = 600;
			int rolled = TUMaths.rollRange(0, 99);
			// Rolls 0-5 give clear, 6-10 overcast, 11-20 mostly clear, 21-40 partly cloudy, 41-50
			// mostly cloudy, 51-60 scattered and 61-70 broken; anything higher picks from all the
			// values at random.
			if(rolled <= 5) {
				currentCoverage = CloudCoverage.CLEAR;
			}
			if(rolled > 5 && rolled <= 10) {
				currentCoverage = CloudCoverage.OVERCAST;
			}
			if(rolled > 10 && rolled <= 20) {
				currentCoverage = CloudCoverage.MOSTLY_CLEAR;
			}
			if(rolled > 20 && rolled <= 40) {
				currentCoverage = CloudCoverage.PARTLY_CLOUDY;
			}
			if(rolled > 40 && rolled <= 50) {
				currentCoverage = CloudCoverage.MOSTLY_CLOUDLY;
			}
			if(rolled > 50 && rolled <= 60) {
				currentCoverage = CloudCoverage.SCATTERED_CLOUDS;
			}
			if(rolled > 60 && rolled <= 70) {
				currentCoverage = CloudCoverage.BROKEN_CLOUDS;
			}
			if(rolled > 70) {
				currentCoverage = CloudCoverage.values()[TUMaths.rollRange(0, CloudCoverage.values().length-1)];
			}
		}
		
		// Runs on the reset tick and every 30 ticks after, so the level can change within one
		// coverage period; e.g. broken clouds drop to level 0 on a roll of 25 or less.
		if(coverageTimer == 600 || TUMaths.isMultipleOf(coverageTimer, 30)) {
			switch(getCloudCoverage()) {
			//Pick the cloud level for the current coverage.
				case BROKEN_CLOUDS:
					currentCloudLevel = 3;
					if(TUMaths.rollRange(0, 99) <= 25) {
						currentCloudLevel = 0;
					}
					break;
				case CLEAR:
					currentCloudLevel = 0;
					break;
				case MOSTLY_CLEAR:
					currentCloudLevel = 0;
					if(TUMaths.rollRange(0, 99) <= 10) {
						currentCloudLevel = 1;
					}
					break;
				case MOSTLY_CLOUDLY:
					currentCloudLevel = 1;
					if(TUMaths.rollRange(0, 99) <= 10) {
						currentCloudLevel = 2;
					}
					break;
				case OVERCAST:
					currentCloudLevel = 3;
					break;
				case PARTLY_CLOUDY:
					currentCloudLevel = 0;
					if(TUMaths.rollRange(0, 99) <= 33) {
						currentCloudLevel = 1;
					}
					break;
				case SCATTERED_CLOUDS:
					currentCloudLevel = 0;
					if(TUMaths.rollRange(0, 99) <= 25) {
						currentCloudLevel = 2;
					}
					break;
				default:
					break;
			}
		}
	}
	
	public int getCurrentCloudLevel() {
		// The coverage keeps rolling while the flag is off; only the reported level is forced to
		// 0.
		if(MineMain.useCloudCoverage == false) {
			return 0;
		}else {
			return currentCloudLevel;
		}
	}
	
	enum CloudCoverage{
		CLEAR, MOSTLY_CLEAR, PARTLY_CLOUDY, MOSTLY_CLOUDLY, OVERCAST, SCATTERED_CLOUDS, BROKEN_CLOUDS;
	}
}
