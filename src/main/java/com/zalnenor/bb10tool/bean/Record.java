/*
 * Describes one exercise record as a plain mutable bean: start and end position, height and time,
 * totals such as distance, duration, calories and score, pace and speed figures, heart rate and
 * cadence ranges, plus local identifiers and a check value. parseFramJSON builds a record from a
 * JSON object, copying a fixed set of keys and leaving every other field at its Java default.
 * toString gives a one-line dump of every field.
 */
package com.zalnenor.bb10tool.bean;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class Record {
	String localRecordId;// 本地运动记录ID
	/**
	 * Boxed, so it stays null when parseFramJSON finds no recordId key, unlike the primitive
	 * fields, which default to 0.
	 */
	Long recordId;// 运动记录ID
	String recordFileName;// 记录文件名
	String photos;// 图片们
	/**
	 * Kept as raw JSON text; nothing here parses or checks the coordinates inside it, and toString
	 * prints only its start.
	 */
	String track;// 路线坐标，json的字符串
	/**
	 * Filled from the JSON pace key as a string; in this code it has no link to the int maxPace
	 * and avgPace below, which parseFramJSON never sets.
	 */
	String pace;
	float startLat;// 开始点纬度
	float startLng;// 开始点经度
	int startHeight;// 开始点高度
	long startTime;// 开始时间
	float endLat;// 结束点纬度
	float endLng;// 结束点经度
	int endHeight;// 结束点高度
	long endTime;// 结束时间
	long duration;// 运动时长
	long distance;// 距离
	int maxPace;
	int avgPace;
	int maxSpeed;// 最大速度
	int avgSpeed;// 平均速度
	int sumHeight;// 海拔上升总高度
	long sumHeightDistance;// 海拔上升总距离
	long sumHeightTime;// 海拔上升总时长
	int calories;// 消耗卡路里
	int score;// 积分
	int trackTimeFrame;// 路线时间分片
	int maxHeight;// 最大海拔
	int minHeight;// 最小海拔
	long checkTag;// 本地数据校验值

	/**
	 * Heart rate and cadence figures are set only through their setters; parseFramJSON reads none
	 * of them, so a parsed record reports 0 for all six.
	 */
	int maxHeartRate;
	int minHeartRate;
	int avgHeartRate;
	int maxCadence;
	int minCadence;
	int avgCadence;
	
	public String getLocalRecordId() {
		return localRecordId;
	}

	public void setLocalRecordId(String localRecordId) {
		this.localRecordId = localRecordId;
	}

	public Long getRecordId() {
		return recordId;
	}

	public void setRecordId(Long recordId) {
		this.recordId = recordId;
	}

	public String getRecordFileName() {
		return recordFileName;
	}

	public void setRecordFileName(String recordFileName) {
		this.recordFileName = recordFileName;
	}

	public String getPhotos() {
		return photos;
	}

	public void setPhotos(String photos) {
		this.photos = photos;
	}

	public String getTrack() {
		return track;
	}

	public void setTrack(String track) {
		this.track = track;
	}

	public String getPace() {
		return pace;
	}

	public void setPace(String pace) {
		this.pace = pace;
	}

	public float getStartLat() {
		return startLat;
	}

	public void setStartLat(float startLat) {
		this.startLat = startLat;
	}

	public float getStartLng() {
		return startLng;
	}

	public void setStartLng(float startLng) {
		this.startLng = startLng;
	}

	public int getStartHeight() {
		return startHeight;
	}

	public void setStartHeight(int startHeight) {
		this.startHeight = startHeight;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public float getEndLat() {
		return endLat;
	}

	public void setEndLat(float endLat) {
		this.endLat = endLat;
	}

	public float getEndLng() {
		return endLng;
	}

	public void setEndLng(float endLng) {
		this.endLng = endLng;
	}

	public int getEndHeight() {
		return endHeight;
	}

	public void setEndHeight(int endHeight) {
		this.endHeight = endHeight;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getDistance() {
		return distance;
	}

	public void setDistance(long distance) {
		this.distance = distance;
	}

	public int getMaxPace() {
		return maxPace;
	}

	public void setMaxPace(int maxPace) {
		this.maxPace = maxPace;
	}

	public int getAvgPace() {
		return avgPace;
	}

	public void setAvgPace(int avgPace) {
		this.avgPace = avgPace;
	}

	public int getMaxSpeed() {
		return maxSpeed;
	}

	public void setMaxSpeed(int maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public int getAvgSpeed() {
		return avgSpeed;
	}

	public void setAvgSpeed(int avgSpeed) {
		this.avgSpeed = avgSpeed;
	}

	public int getSumHeight() {
		return sumHeight;
	}

	public void setSumHeight(int sumHeight) {
		this.sumHeight = sumHeight;
	}

	public long getSumHeightDistance() {
		return sumHeightDistance;
	}

	public void setSumHeightDistance(long sumHeightDistance) {
		this.sumHeightDistance = sumHeightDistance;
	}

	public long getSumHeightTime() {
		return sumHeightTime;
	}

	public void setSumHeightTime(long sumHeightTime) {
		this.sumHeightTime = sumHeightTime;
	}

	public int getCalories() {
		return calories;
	}

	public void setCalories(int calories) {
		this.calories = calories;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getTrackTimeFrame() {
		return trackTimeFrame;
	}

	public void setTrackTimeFrame(int trackTimeFrame) {
		this.trackTimeFrame = trackTimeFrame;
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	public int getMinHeight() {
		return minHeight;
	}

	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}

	public long getCheckTag() {
		return checkTag;
	}

	public void setCheckTag(long checkTag) {
		this.checkTag = checkTag;
	}

	public int getMaxHeartRate() {
		return maxHeartRate;
	}

	public void setMaxHeartRate(int maxHeartRate) {
		this.maxHeartRate = maxHeartRate;
	}

	public int getMinHeartRate() {
		return minHeartRate;
	}

	public void setMinHeartRate(int minHeartRate) {
		this.minHeartRate = minHeartRate;
	}

	public int getAvgHeartRate() {
		return avgHeartRate;
	}

	public void setAvgHeartRate(int avgHeartRate) {
		this.avgHeartRate = avgHeartRate;
	}

	public int getMaxCadence() {
		return maxCadence;
	}

	public void setMaxCadence(int maxCadence) {
		this.maxCadence = maxCadence;
	}

	public int getMinCadence() {
		return minCadence;
	}

	public void setMinCadence(int minCadence) {
		this.minCadence = minCadence;
	}

	public int getAvgCadence() {
		return avgCadence;
	}

	public void setAvgCadence(int avgCadence) {
		this.avgCadence = avgCadence;
	}

	/**
	 * Copies each known key only when has() reports it, so an empty object yields a record with
	 * recordId, track and pace null and every number 0. localRecordId, recordFileName, photos, the
	 * four heights, maxPace, avgPace, heart rate, cadence and checkTag are never read. A key that
	 * exists but holds an unconvertible value makes the org.json getter throw JSONException, and a
	 * date string that does not match the pattern throws ParseException; either one aborts the
	 * whole call, so no partly filled record is returned.
	 */
	public static Record parseFramJSON(JSONObject recordObj) throws Exception {
		Record record = new Record();
		if (recordObj.has("recordId")) {
			record.setRecordId(recordObj.getLong("recordId"));
		}
		if (recordObj.has("distance")) {
			// distance is a long field but is read with getInt, so the JSON number passes through
			// an int before being widened; duration, sumHeightDistance and sumHeightTime are read
			// the same way.
			record.setDistance(recordObj.getInt("distance"));
		}
		if (recordObj.has("duration")) {
			record.setDuration(recordObj.getInt("duration"));
		}
		if (recordObj.has("score")) {
			record.setScore(recordObj.getInt("score"));
		}
		if (recordObj.has("avgSpeed")) {
			record.setAvgSpeed(recordObj.getInt("avgSpeed"));
		}
		if (recordObj.has("maxSpeed")) {
			record.setMaxSpeed(recordObj.getInt("maxSpeed"));
		}
		if (recordObj.has("sumHeight")) {
			record.setSumHeight(recordObj.getInt("sumHeight"));
		}
		if (recordObj.has("sumHeightDistance")) {
			record.setSumHeightDistance(recordObj.getInt("sumHeightDistance"));
		}
		if (recordObj.has("sumHeightTime")) {
			record.setSumHeightTime(recordObj.getInt("sumHeightTime"));
		}
		if (recordObj.has("track")) {
			record.setTrack(recordObj.getString("track"));
		}
		if (recordObj.has("pace")) {
			record.setPace(recordObj.getString("pace"));
		}
		// A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe. It
		// parses in the device's default time zone, so the same startTime text yields epoch
		// milliseconds that differ by the zone offset on devices set to different zones; text
		// without the time part fails the pattern and throws ParseException.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (recordObj.has("startTime")) {
			// getTime turns the parsed Date into milliseconds since the epoch, the unit stored in
			// startTime and endTime.
			record.setStartTime(sdf.parse(recordObj.getString("startTime"))
					.getTime());
		}
		if (recordObj.has("endTime")) {
			record.setEndTime(sdf.parse(recordObj.getString("endTime"))
					.getTime());
		}
		if (recordObj.has("startLat")) {
			// Coordinates are narrowed from double to float, which keeps about seven significant
			// digits: a longitude near 121 is stored in steps of 2^-17, about 0.0000076 degrees,
			// so any finer decimal places in the JSON are lost.
			record.setStartLat((float) recordObj.getDouble("startLat"));
		}
		if (recordObj.has("startLng")) {
			record.setStartLng((float) recordObj.getDouble("startLng"));
		}
		if (recordObj.has("endLat")) {
			record.setEndLat((float) recordObj.getDouble("endLat"));
		}
		if (recordObj.has("endLng")) {
			record.setEndLng((float) recordObj.getDouble("endLng"));
		}
		if (recordObj.has("calories")) {
			record.setCalories(recordObj.getInt("calories"));
		}
		if (recordObj.has("trackTimeFrame")) {
			record.setTrackTimeFrame(recordObj.getInt("trackTimeFrame"));
		}
		return record;
	}

	/**
	 * Appends every field in declaration order except that checkTag comes last; null strings print
	 * as null, and the Math.min bound lets a track shorter than 20 characters, such as a
	 * 5-character one, print whole instead of throwing from substring.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Record [");
		sb.append("localRecordId=").append(localRecordId);
		sb.append(", recordId=").append(recordId);
		sb.append(", recordFileName=").append(recordFileName);
		sb.append(", photos=").append(photos);
		// only the first 20 characters of the track are shown
		sb.append(", track=").append(track == null ? null : track.substring(0, Math.min(20, track.length())));
		sb.append(", pace=").append(pace);
		sb.append(", startLat=").append(startLat);
		sb.append(", startLng=").append(startLng);
		sb.append(", startHeight=").append(startHeight);
		sb.append(", startTime=").append(startTime);
		sb.append(", endLat=").append(endLat);
		sb.append(", endLng=").append(endLng);
		sb.append(", endHeight=").append(endHeight);
		sb.append(", endTime=").append(endTime);
		sb.append(", duration=").append(duration);
		sb.append(", distance=").append(distance);
		sb.append(", maxPace=").append(maxPace);
		sb.append(", avgPace=").append(avgPace);
		sb.append(", maxSpeed=").append(maxSpeed);
		sb.append(", avgSpeed=").append(avgSpeed);
		sb.append(", sumHeight=").append(sumHeight);
		sb.append(", sumHeightDistance=").append(sumHeightDistance);
		sb.append(", sumHeightTime=").append(sumHeightTime);
		sb.append(", calories=").append(calories);
		sb.append(", score=").append(score);
		sb.append(", trackTimeFrame=").append(trackTimeFrame);
		sb.append(", maxHeight=").append(maxHeight);
		sb.append(", minHeight=").append(minHeight);
		sb.append(", maxHeartRate=").append(maxHeartRate);
		sb.append(", minHeartRate=").append(minHeartRate);
		sb.append(", avgHeartRate=").append(avgHeartRate);
		sb.append(", maxCadence=").append(maxCadence);
		sb.append(", minCadence=").append(minCadence);
		sb.append(", avgCadence=").append(avgCadence);
		sb.append(", checkTag=").append(checkTag);
		sb.append("]");
		return sb.toString();
	}
}
