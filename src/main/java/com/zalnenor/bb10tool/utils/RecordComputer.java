/*
 * Turns a stream of GPS fixes plus caller-supplied speed and distance into a sport record with
 * moving time, climbing figures, score and energy. startRecord must run first: it resets the
 * totals and creates the SportRecord writer. computeRecordForIgps is then called per fix. It seeds
 * every baseline location on the first fix and filters out jumps. It measures moving time in
 * segments of mSpeedTimes seconds, collects altitude points for computeRamp once per 60 s of
 * moving time, and writes a track point every mWriteTrackTimes seconds. stopRecord runs a last
 * ramp pass, computes score and energy, and writes the closing summary.
 */
package com.zalnenor.bb10tool.utils;

import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RecordComputer {
	int mSampleTimes = 1;
	int mWriteTimes = 30;
	/**
	 * Seconds of moving duration between track writes; setRunningMode picks 10 or 30, and
	 * initRecordParams also hands the value to the new SportRecord.
	 */
	int mWriteTrackTimes = 10;
	/**
	 * Length in seconds of a speed segment, compared against fix timestamps in isSpeedTime.
	 */
	int mSpeedTimes = 5;
	int mMaxSpeedTimes = 10;
	/**
	 * initRecordParams resets this to 9999, the same cap applied to avgPace, and it is written out
	 * unchanged as maxPace.
	 */
	int mMaxPace = 1000;
	double mLastPaceDistance = 0;
	long mLastPaceDistanceTime = 0;

	/**
	 * Baselines copied from fixes with set(), so callers' Location objects are not held here; each
	 * tracks the start of a different interval.
	 */
	Location lastRecordLocation = new Location(LocationManager.GPS_PROVIDER);
	Location lastWriteTrackLocation = new Location(LocationManager.GPS_PROVIDER);
	Location lastSpeedLocation = new Location(LocationManager.GPS_PROVIDER);
	private Location lastLocation = new Location(LocationManager.GPS_PROVIDER);
	/**
	 * Fixes gathered since the last ramp evaluation; computeRamp leaves only a copy of its
	 * baseline so the next fit starts from it.
	 */
	List<Location> rampPoints = new ArrayList<Location>();
	private Location lastRampLocation = new Location(LocationManager.GPS_PROVIDER);
	/**
	 * Stays null until the first fix after startRecord, and is passed as the start point in every
	 * end-info write.
	 */
	private Location startLocation = null;

	private boolean isRecordingStart;
	private double mCurrentSpeed = 0;
	private double totalDistance = 0;
	private double RampDistance = 0;
	private double RampHeight = 0;
	private double RampTime = 0;
	double mMaxSpeed = 0.0f;
	double mMaxHeight = 0.0f;
	
	private long totalScore = 0;
	private double totalEnergy = 0;
	private double totalSportDuration = 0;

	long lastWriteTrackTime = 0;
	double lastWriteTrackDistance = 0;

	long lastRecordTime = 0; 
	double lastRampTime = 0;

	double lastSpeed = 0;
	double lastTestSpeed = 0;

	int recordMode = 0;
	
	private long startTime = 0;
	private long lastComputerTime = 0;
	private long igpsStartTime = 0;
	private long igpsEndTime = 0;
	
	/**
	 * Corrected moving distance since the last ramp evaluation, raw fix-to-fix distance within the
	 * current speed segment, and time spent in slow segments; computeRamp and the segment logic
	 * consume and reset them.
	 */
	double deltaRampDistance = 0;
	double deltaSpeedDistance = 0;
	double rampPauseDuration = 0;

	public SportRecord sportRecord = null;
	private int isPausing = 0;
	private boolean hasStartLocation;
	
	int cadence = -1;
	int heartRate = -1;
	
	double weight;
	double genderParam;

	/**
	 * Ramp evaluation interval, in seconds of moving duration rather than wall time.
	 */
	static final long computeRampTime = 60;
	static final long computeRampOverHeight = 30;

	/**
	 * Per-second limits: a hop above OverSpeed is dropped, and OverDeltaSpeed bounds speed gain
	 * per segment; below PauseSpeed a segment counts as paused.
	 */
	static final double OverSpeed = 20.0;
	static final double OverDeltaSpeed = 5.0;
	static final double OverTestSpeed = 3.0;
	static final double PauseSpeed = 1.0;
	
	/**
	 * Rows are picked by total distance band in km, columns by ramp distance band; e.g. 60 km with
	 * 12 km of ramp gives row 2 and column 2, so 0.3.
	 */
	static int[] difficultyDistanceIndex = {0, 20, 50, 100, 140, 180};
	static int[] difficultyRampleIndex   = {0, 5, 10, 20, 30, 50};
	static double[][] difficultyTable = {
			{0,   0,   0.1, 0.2, 0.3, 0.4, 0.5}, 
			{0,   0.1, 0.2, 0.3, 0.4, 0.5, 0.6},
			{0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7},
			{0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8},
			{0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9},
			{0.4, 0.5, 0.6, 0.7, 0.8, 0.9, 1.0},
			{0.5, 0.6, 0.7, 0.8, 0.9, 1.0, 1.1}};


	/**
	 * A weight of zero or less falls back to 60; gender "0" gives factor 0.97 and any other value
	 * 0.89; gender must be non-null.
	 */
	public RecordComputer(int runningMode, double weight, String gender) {
		weight = weight > 0 ? weight : 60;
		this.weight = weight;
		genderParam = gender.equals("0") ? 0.97 : 0.89;
		setRunningMode(runningMode);
	}
	
	public synchronized boolean getIsStart() {
		return isRecordingStart;
	}

	public synchronized double getMCurrentSpeed() {
		return mCurrentSpeed;
	}

	public synchronized double getTotalDistance() {
		return totalDistance;
	}

	public synchronized double getRampDistance() {
		return RampDistance;
	}

	public synchronized double getRampHeight() {
		return RampHeight;
	}

	public synchronized double getRampTime() {
		return RampTime;
	}

	public synchronized long getTotalScore() {
		return totalScore;
	}

	public synchronized double getTotalEnergy() {
		return totalEnergy;
	}
	
	public synchronized int getIsPausing() {
		return isPausing;
	}

	public synchronized double getTotalSportDuration() {
		return totalSportDuration;
	}

	public synchronized double getLastSpeed() {
		return lastSpeed;
	}

	public synchronized void setLastSpeed(double lastSpeed) {
		this.lastSpeed = lastSpeed;
	}

	public synchronized double getDeltaRampDistance() {
		return deltaRampDistance;
	}

	public synchronized void setDeltaRampDistance(double deltaRampDistance) {
		this.deltaRampDistance = deltaRampDistance;
	}
	
	public synchronized double getDeltaSpeedDistance() {
		return deltaSpeedDistance;
	}

	public synchronized void setDeltaSpeedDistance(double deltaSpeedDistance) {
		this.deltaSpeedDistance = deltaSpeedDistance;
	}
	
	public synchronized double getRampPauseDuration() {
		return rampPauseDuration;
	}

	public synchronized void setRampPauseDuration(double rampPauseDuration) {
		this.rampPauseDuration = rampPauseDuration;
	}

	public synchronized void setTotalSportDuration(double totalSportDuration) {
		this.totalSportDuration = totalSportDuration;
	}

	public synchronized void setIsRecordingStart(boolean isStart) {
		this.isRecordingStart = isStart;
	}

	public synchronized void setMCurrentSpeed(double mCurrentSpeed) {
		this.mCurrentSpeed = mCurrentSpeed;
	}

	public synchronized void setTotalDistance(double totalDistance) {
		this.totalDistance = totalDistance;
	}

	public synchronized void setRampDistance(double rampDistance) {
		RampDistance = rampDistance;
	}

	public synchronized void setRampHeight(double rampHeight) {
		RampHeight = rampHeight;
	}

	public synchronized void setRampTime(double rampTime) {
		RampTime = rampTime;
	}
	
	public synchronized void setTotalScore(long totalScore) {
		this.totalScore = totalScore;
	}

	public synchronized void setTotalEnergy(double totalEnergy) {
		this.totalEnergy = totalEnergy;
	}

	public synchronized void setIsPausing(int isPausing) {
		this.isPausing = isPausing;
	}

	/**
	 * Mode 1 writes track points every 10 s; any other mode every 30 s. Only takes effect on the
	 * writer if called before startRecord.
	 */
	public void setRunningMode (int mode) {
		if ( mode == 1 ) {
			mSampleTimes = 1;
			mSpeedTimes = 5;
			mWriteTrackTimes = 10;
		} else {
			mSampleTimes = 5;
			mSpeedTimes = 5;
			mWriteTrackTimes = 30;
		}
	}

	public boolean isSpeedTime (Location location) {
		Log.i("RecordComputer", "location.getTime() - lastSpeedLocation.getTime()="+(location.getTime() - lastSpeedLocation.getTime()));
		return location.getTime() - lastSpeedLocation.getTime() >= mSpeedTimes*1000;
	}
	
	/**
	 * Uses accumulated moving duration, so time spent stopped never triggers a ramp evaluation.
	 */
	public boolean isRampTime () {
		return  getTotalSportDuration() - lastRampTime >= computeRampTime;
	}

	public synchronized Location getLastLocation() {
		return GPSLocation.getGpsLocation(lastLocation);
	}

	public int getCadence() {
		return cadence;
	}

	public void setCadence(int cadence) {
		this.cadence = cadence;
	}
	
	public int getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(int heartRate) {
		this.heartRate = heartRate;
	}

	private synchronized void computeRamp(Location location) {		
		// The new height comes from getLinedHeight over the points collected since the last
		// evaluation, compared with the altitude at the previous baseline.
		double newHeight = getLinedHeight(rampPoints);	
		double oldHeight = lastRampLocation.getAltitude();		
		double deltaHeight = newHeight - oldHeight;

		double deltaDegree = 0;
		
		// The accumulated distance is taken and cleared together, so each stretch of road is
		// counted toward ramp distance at most once.
		double deltaRampDistance = getDeltaRampDistance();
		setDeltaRampDistance(0);

		// Grade is rise over run; e.g. 3 m over 100 m gives 0.03.
		if (deltaRampDistance > 0)  {
			deltaDegree = deltaHeight / deltaRampDistance;
		}
		
		// Slow-segment time is removed so stops don't dilute the climbing time.
		double deltaTime = (location.getTime() - lastRampLocation.getTime()) / 1000.0;		
		deltaTime -= getRampPauseDuration();

		// Climbs faster than 0.5 height units per second are rejected. Any accepted climb adds
		// height, but distance and time are added only for grades strictly between 1.5% and 20%.
		// E.g. 3 m over 100 m in 60 s (0.05 per second, grade 0.03) adds all three.
		if (deltaHeight > 0 && deltaTime > 0) {
			if (deltaHeight/deltaTime < 0.5) {
				setRampHeight( getRampHeight() + deltaHeight );
				double minDeltaDegree = 0.015;
				double maxDeltaDegree = 0.2;
				if (deltaDegree > minDeltaDegree && deltaDegree < maxDeltaDegree) {
					setRampDistance( getRampDistance() + deltaRampDistance );
					setRampTime( getRampTime() + deltaTime );
				}
			} else {
				Log.e("TAG", "deltaHeight="+deltaHeight);
			}
		}

		// Moves the baseline to this fix and restarts the point list from a copy of it, so the
		// next interval is measured from here.
		lastRampLocation.set(location);
		Location rampPoint = new Location(lastRampLocation);
		rampPoints.clear();
		rampPoints.add(rampPoint);
		setRampPauseDuration(0);
	}

	/**
	 * Zero points yield 0, one point its altitude, two their mean; three or more are passed to
	 * LineCoefficient.
	 */
	public double getLinedHeight(List<Location> points) {
		if (points.size() == 0) {
			return 0;
		}

		if (points.size() == 1) {
			return points.get(0).getAltitude();
		}

		if (points.size() == 2) {
			double altitude = points.get(0).getAltitude();
			return (altitude + points.get(1).getAltitude()) / 2.0f;
		}

		double[] heights = new double[points.size()];
		for (int i = 0; i < points.size(); i++) {
			heights[i] = points.get(i).getAltitude();
		}
		return LineCoefficient.getLineCoefficientValue(heights);
	}

	public static double getDegreeOfdifficulty (double distance, double rampDistance) {
		// Inputs are in meters; the band tables are in km.
		double kmDistance = distance / 1000.0; //转成km
		double kmRampDistance = rampDistance / 1000.0;
		
		int dRecord = getDifficultyDistanceIndex(kmDistance);
		int dHeight = getDifficultyRampleIndex(kmRampDistance);
		
		return difficultyTable[dRecord][dHeight];
	}
	
	private synchronized void computeScore(long endTime) {
		long duration = (long)getTotalSportDuration();
		
		double diffi = getDegreeOfdifficulty (getTotalDistance(), getRampDistance());
		
		// Plain distance and time are the totals minus the ramp portions; speeds are converted to
		// km/h and capped at 70 plain and 50 ramp.
		double plainDistance = getTotalDistance() - getRampDistance();
		long plainTime = duration - Math.round(getRampTime());
		double plainSpeed = 0;

		if (plainTime > 0) {
			plainSpeed = plainDistance/plainTime * 3.6;
		}

		double RampSpeed = 0;
		if (getRampTime() > 0) {
			RampSpeed = getRampDistance()/getRampTime() * 3.6;
		}
		
		if (RampSpeed >= 50.0) {
			RampSpeed = 50.0;
		}
		
		if (plainSpeed >= 70.0) {
			plainSpeed = 70.0;
		}
		
		//上坡折合平路的参数，目前是1.0
		double rampParam = 1.0;
		
		//需要考虑到暂停时间
		long pauseDuration = (endTime - startTime)/1000 - duration;
		double index = 0;
		if (duration > 0) {
			index = pauseDuration*1.0/(duration*1.0);
			if (pauseDuration > 4*60*60 && index > 1.0) {
				diffi = diffi/index;
			}
		}
		
		// E.g. difficulty 0.1, 20 km plain at 25 km/h and 2 km ramp at 10 km/h: (1.1)*(20*1 +
		// 2*1)*2 = 48.4, rounded to 48.
		long score = Math.round( (1.0 + 1.0*diffi)*(1.0*(plainDistance/1000.0)*(1.0*plainSpeed/25.0)+1.0*(getRampDistance()/1000.0)*(1.0*RampSpeed/10.0)*rampParam) * 2 );
		
		setTotalScore(score);

		//step0.08k/m  MET运动能量消耗值
		double speed = duration > 0 ? (getTotalDistance() / duration) : 0;  
		speed = speed * 3.6 / 10.0; //把单位转成公里/小时	,然后再把10公里/小时做为单位
		double met = 0.08 * genderParam * speed * weight * duration / 60;

        setTotalEnergy(met);
	}

	/**
	 * Trimmed mean of altitudes: with three or more points one maximum and one minimum are
	 * dropped, e.g. 10, 12, 30 gives 12; fewer points give a plain mean.
	 */
	private double avgWithoutMaxMinFromList(List<Location> list) {
		if (list.size() == 0) {
			return 0;
		}

		double sum = 0;
		double max = -Double.MAX_VALUE;
		double min = Double.MAX_VALUE;

		for (Location l : list) {
			double sp = l.getAltitude();
			sum += sp;
			if (sp > max) {
				max = sp;
			}
			if (sp < min) {
				min = sp;
			}
		}

		if (list.size() >= 3) {
			return (sum - max - min) / (list.size() - 2);
		} else {
			return sum / list.size();
		}
	}

	public synchronized void computeRecordForIgps(Location location, long startTime_, int lastHeartRate, int cadence, int temperature, float speed_, double distance_, int power) {
		// A non-positive heart rate keeps the previous value.
		if(lastHeartRate > 0) {
			setHeartRate(lastHeartRate);
		}
		
		// Fixes with latitude or longitude at or below zero are dropped.
		if (location == null || location.getLatitude() <= 0 || location.getLongitude() <= 0) {
			return;
		}

		if(sportRecord == null) {
			Log.e("RecordCompuer", "sportRecord==null,,,,,,,,,,");
			return;
		}
		
		// The first accepted fix seeds every baseline and writes the record start;
		// lastComputerTime starts at startTime_ for the gap check below.
		if (!getIsStart()) {
			lastLocation.set(location);
			lastSpeedLocation.set(location);
			lastRampLocation.set(location);
			lastRecordLocation.set(location);
			lastWriteTrackLocation.set(location);
			lastComputerTime = startTime_;
			sportRecord.writeStart(GPSLocation.getGpsLocation(location), startTime_);
			
			startLocation = new Location(LocationManager.GPS_PROVIDER);
			startLocation.set(GPSLocation.getGpsLocation(location));
			
			setIsRecordingStart(true);
		}
		
		//修正异常
		long now = System.currentTimeMillis();
		if (now - lastComputerTime > 60*1000) {
			lastComputerTime = now;
			return;
		}
		lastComputerTime = now;
		
		// Hop filter against the previous accepted fix: a timestamp not later than it, or more
		// than OverSpeed per second, drops the fix without moving lastLocation, so the next fix is
		// measured from the older point.
		double testDistance = DistanceBetween(location, lastLocation);
		double testSpeedTime = (location.getTime() - lastLocation.getTime()) / 1000.0; // 毫秒转秒
		if (testSpeedTime <= 0.0 || testDistance/testSpeedTime > RecordComputer.OverSpeed) {
			return;
		}
		
		double tDeltaSpeedDistance = DistanceBetween(location, lastLocation);
		setDeltaSpeedDistance( getDeltaSpeedDistance() + tDeltaSpeedDistance );
		
		if (isSpeedTime(location)) {
			double adjust = 0.45;
			
			//算出每次分段距离
			double deltaSpeedDistance1 = DistanceBetween(location, lastSpeedLocation);
			double deltaSpeedDistance2 = getDeltaSpeedDistance();
			
			double delta = 0;
			if (deltaSpeedDistance1 > 0) {
				delta = (deltaSpeedDistance2 - deltaSpeedDistance1) / deltaSpeedDistance1; 
			}
			if (delta > 0.2) {
				deltaSpeedDistance2 = deltaSpeedDistance1 ;
			}
			
			//准确的，实际的距离
			double ddistance = 1.0 * deltaSpeedDistance1 * adjust + 1.0 * deltaSpeedDistance2 * (1.0 - adjust);

			double dtime = (location.getTime() - lastSpeedLocation.getTime()) / 1000.0; // 毫秒转秒
			double dSpeed = 0.0;
			if (dtime > 0) {
				dSpeed = ddistance / dtime;
			}
			
			if (dSpeed >= PauseSpeed) {
				// With mSpeedTimes 5 the allowed speed gain is 1 per second squared. If exceeded,
				// or speed is above OverSpeed, the distance is capped at (lastSpeed + 5) * dtime.
				// This affects ramp distance only.
				double speedJudge = (dSpeed - getLastSpeed()) / dtime;
				double speedJudgeOver = OverDeltaSpeed / mSpeedTimes;
				if (!(speedJudge <= speedJudgeOver && dSpeed <= RecordComputer.OverSpeed)) {
					ddistance = (getLastSpeed() + RecordComputer.OverDeltaSpeed) * dtime;
				}

				// Segments longer than 10 s add no moving duration.
				if (dtime > 0 && dtime <= 10) {
					setTotalSportDuration( getTotalSportDuration() + dtime );
				}else {
					Log.e("TAG", "过滤这个时间了"+dtime+"秒");
				}

				setDeltaRampDistance( getDeltaRampDistance() + ddistance );
			} else {
				// Slow segments add time to the ramp pause total instead of distance or duration.
				setRampPauseDuration(getRampPauseDuration() + dtime);
			}
			
			// An over-limit speed leaves lastSpeed at its previous value, keeping the next
			// acceleration check anchored.
			if (dSpeed <= RecordComputer.OverSpeed) {
				setLastSpeed(dSpeed);
			}
			
			setDeltaSpeedDistance(0);
			lastSpeedLocation.set(location);
		}
		
		// Current speed and total distance are taken from the caller, not computed from fixes; max
		// speed follows speed_.
		setMCurrentSpeed( speed_ );
		setTotalDistance(distance_);
		
		if ( speed_ > mMaxSpeed) {
			mMaxSpeed = speed_;
		}
		
		lastLocation.set(location);
		rampPoints.add(location);

		// lastRampTime is updated after computeRamp so the next evaluation waits another 60 s of
		// moving time.
		if (isRampTime() && rampPoints.size() > 0) {
			computeRamp(location);
			lastRampTime = getTotalSportDuration();
		}

		// Track points are timed by moving duration; speed_ is scaled by 3600 and truncated to
		// int.
		if (isWriteTrackTime ()) {
			int mSpeed = (int)(3600*speed_);
			
			sportRecord.writeTrack(GPSLocation.getGpsLocation(location), (long)totalSportDuration, mSpeed, heartRate, cadence, power);
			
			lastWriteTrackTime = (long)getTotalSportDuration();
			lastWriteTrackDistance = getTotalDistance();			
		}		
	}
	
	
	public boolean isWriteTrackTime() {
		return totalSportDuration - lastWriteTrackTime >= mWriteTrackTimes;
	}
	
	/**
	 * Keeps the highest altitude seen and optionally writes interim end info (not closed) stamped
	 * with the current wall time.
	 */
	public synchronized void RecordMinute(Location location, boolean isNeedWriteDoc) {
		if ( location.getAltitude() > mMaxHeight) {
			mMaxHeight = location.getAltitude();
		}

		if (lastRecordLocation == null) {
			lastRecordLocation.set(location);
		}

		lastRecordLocation.set(location);
		if (isNeedWriteDoc) {
			writeSportRecordEnd(location, false);
		}
	}

	/**
	 * Returns i where bound[i] <= value < bound[i+1]; values at or above 180 give 5, and negative
	 * values give 0.
	 */
	public static int getDifficultyDistanceIndex(double disatnce) {	
		int len = difficultyDistanceIndex.length;
		
		if (disatnce < difficultyDistanceIndex[0]) {
			return 0;
		}
			
		for (int i=0; i<len-1; i++) {
			if (disatnce >= difficultyDistanceIndex[i] && disatnce < difficultyDistanceIndex[i+1]) {
				return i;
			}
		}
				
		if (disatnce >= difficultyDistanceIndex[len-1]) {
			return len-1;
		}
				
		return 0;
	}
	
	/**
	 * Same banding over ramp km: 5 or more gives 1, and 50 or more gives 5.
	 */
	public static int getDifficultyRampleIndex(double RampDistance) {	
		int len = difficultyRampleIndex.length;
				
		if (RampDistance < difficultyRampleIndex[0]) {
			return 0;
		}
				
		for (int i=0; i < len-1; i++) {
			if (RampDistance >= difficultyRampleIndex[i] && RampDistance < difficultyRampleIndex[i+1]) {
				return i;
			}
		}
				
		if (RampDistance >= difficultyRampleIndex[len-1]) {
			return len-1;
		}
				
		return 0;
	}


	/**
	 * Clears isRecordingStart, so the next accepted fix writes the start of the new record.
	 */
	public synchronized void startRecord(String localRecordId, String recordFileName, long startTime_) {
		Log.i("RecordComputer", "start:"+localRecordId+","+recordFileName);
		initRecordParams(localRecordId, recordFileName, startTime_);
	}

	private void initRecordParams(String localRecordId, String recordFileName, long startTime_) {
		mMaxPace = 9999;
		setTotalDistance(0);
		setTotalSportDuration(0);

		setRampDistance(0);
		setRampHeight(0);
		setRampTime(0);

		mMaxSpeed = 0;
		mMaxHeight = 0;
		
		setTotalScore(0);
		setTotalEnergy(0);
		setIsRecordingStart(false);

		startTime = startTime_;
		
		mLastPaceDistance = 0;
		mLastPaceDistanceTime = startTime;
		lastTestSpeed = 0;
		lastSpeed = 0;
		hasStartLocation = false;
		sportRecord = new SportRecord(localRecordId, recordFileName, mWriteTrackTimes);
		
		cadence = -1;
		heartRate = -1;
	}

	/**
	 * Resets every baseline to the resume fix so the gap while paused is not measured as one
	 * segment; a null location changes nothing.
	 */
	public void resumeRecord(Location location) {		
		if (location != null) {
			lastLocation.set(location);
			lastSpeedLocation.set(location);
			lastRecordLocation.set(location);
			lastWriteTrackLocation.set(location);
			lastRampLocation.set(location);
		
			lastTestSpeed = 0;
			lastSpeed = 0;
			isPausing = 0;
		}
	}

	/**
	 * A final ramp pass runs only with more than 10 pending points; the score must be computed
	 * before the closing write reads it.
	 */
	public synchronized void stopRecord(long endTime_) {
		if (sportRecord != null) {
			if (rampPoints.size() > 10 ) {
				computeRamp(lastLocation);
			}
			computeScore(endTime_);
			writeSportRecordEnd(lastLocation, true, endTime_);		
		}
	}

	private synchronized void writeSportRecordEnd(Location location, boolean isClose) {
		long duration = (long)getTotalSportDuration();
		// Average speed is distance over whole seconds, scaled by 3600. Pace is seconds per 1000
		// distance units, capped at 9999; e.g. 3600 s over 25000 gives 144.
		double aspeed = duration > 0 ? (getTotalDistance() / duration) : 0; 
		int avgSpeed = (int)Math.round(aspeed * 3600);
		long  distance = Math.round(getTotalDistance());
		long score = getTotalScore();		
		int maxSpeed = (int)Math.round(mMaxSpeed * 3600);
		
		int avgPace = 9999;
		
		if (getTotalDistance() > 0) {
			avgPace = (int) (1000 * 1L * duration / getTotalDistance());
			if (avgPace > 9999) {
				avgPace = 9999;
			}
		}
		
		int maxPace = mMaxPace;
		int rampHeight = (int)Math.round(getRampHeight());
		long ramp = Math.round(getRampDistance());
		long rampTime = Math.round(getRampTime());
		int calories = (int)Math.round(getTotalEnergy());

		sportRecord.writeEndInfo(startLocation, GPSLocation.getGpsLocation(location), startTime, System.currentTimeMillis(), duration, distance, maxSpeed, avgSpeed, maxPace, avgPace, rampHeight, ramp, rampTime, calories, score, isClose);
	}
	

	/**
	 * Same summary as the two-argument form, but stamped with the given end time instead of the
	 * current clock.
	 */
	private synchronized void writeSportRecordEnd(Location location, boolean isClose, long endTime_) {
		long duration = (long)getTotalSportDuration();
		double aspeed = duration > 0 ? (getTotalDistance() / duration) : 0; 
		int avgSpeed = (int)Math.round(aspeed * 3600);
		long  distance = Math.round(getTotalDistance());
		long score = getTotalScore();		
		int maxSpeed = (int)Math.round(mMaxSpeed * 3600);
		
		int avgPace = 9999;
		
		if (getTotalDistance() > 0) {
			avgPace = (int) (1000 * 1L * duration / getTotalDistance());
			if (avgPace > 9999) {
				avgPace = 9999;
			}
		}
		
		int maxPace = mMaxPace;
		int rampHeight = (int)Math.round(getRampHeight());
		long ramp = Math.round(getRampDistance());
		long rampTime = Math.round(getRampTime());
		int calories = (int)Math.round(getTotalEnergy());

		sportRecord.writeEndInfo(startLocation, GPSLocation.getGpsLocation(location), startTime, endTime_, duration, distance, maxSpeed, avgSpeed, maxPace, avgPace, rampHeight, ramp, rampTime, calories, score, isClose);
	}


	/**
	 * Returns 0 if either fix is null; otherwise the GPSLocation distance scaled by 1000.
	 */
	public double DistanceBetween(Location l1, Location l2) {
		if (l1 == null || l2 == null)
			return 0;
		return GPSLocation.distance(
				l1.getLatitude(),
				l1.getLongitude(),
				l2.getLatitude(),
				l2.getLongitude())
				* 1000;
	}

}
