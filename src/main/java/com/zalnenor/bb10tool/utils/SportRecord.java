/*
 * Keeps a sport record as an XML file plus a side ".trk" track file. The constructor writes an
 * empty skeleton of elements, and the start writers reload that file, fill the start point and
 * save it again. Pace values and track points only build up in memory until writeEndInfo runs.
 * Without closing, writeEndInfo appends buffered points to the .trk file; with closing, it merges
 * the .trk text and the remaining points into the XML, adds a check code and drops the buffers.
 * readRecordFromFile parses a file into a Record and can close a record left unfinished, while
 * static helpers list, delete and expire record files in a directory.
 */
package com.zalnenor.bb10tool.utils;

import android.location.Location;
import android.util.Log;

import com.zalnenor.bb10tool.bean.Record;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Each instance owns one record file and the track file derived from its name. The two buffers are
 * its only state between calls, and close() sets both to null, so writePace and writeTrack have a
 * buffer only until then.
 */
public class SportRecord {
	/**
	 * Coordinates are written with exactly five decimals and a '.' whatever the locale, so
	 * 39.9042109 becomes "39.90421". readRecordFromFile parses them back with Float.parseFloat.
	 */
	static public DecimalFormat LatLngFormater = new DecimalFormat("0.00000", new DecimalFormatSymbols(Locale.US));

	static final String TAG = "SportRecord";
	/**
	 * Six days in milliseconds: 6 * 24 * 3600 * 1000 = 518,400,000, which still fits the int
	 * arithmetic before it is widened to long.
	 */
	static long EXPIRED_TIME_WINDOW = 6 * 24 * 3600 * 1000; // 6天
	String recordId;
	String recordFileName;
	String trackFileName;
	/**
	 * Track points waiting to be flushed, each as
	 * "lat,lng,height,speed,heart,cadence,power,time;". writeEndInfo empties it only after a
	 * successful append to the .trk file.
	 */
	StringBuffer trackBuffer = new StringBuffer();
	/**
	 * Comma-separated pace values that are never trimmed. writeEndInfo copies the whole buffer
	 * into the pace element on every call.
	 */
	StringBuffer paceBuffer = new StringBuffer();

	/**
	 * Creates and saves a fresh record file at once, overwriting any file with that name, then
	 * derives the track file name from the record file name.
	 */
	public SportRecord(String recordId, String recordFileName, int intervalLen) {
		this.recordId = recordId;
		this.recordFileName = recordFileName;

		File sportFile = new File(recordFileName);

		Document mSportRecordDoc = DocumentHelper.createDocument();
		mSportRecordDoc.setXMLEncoding("UTF-8");
		init(mSportRecordDoc, intervalLen);

		trackFileName = getTrackFileNameByRecordFileName(recordFileName);

		Log.i(TAG, "sportIni over");

	}

	/**
	 * Builds the fixed element tree that every later XPath lookup relies on: start and end each
	 * get lat, lng, height and time children, version is 3 and trackTimeFrame holds intervalLen.
	 * The tree is saved to recordFileName straight away.
	 */
	private void init(Document mSportRecordDoc, int intervalLen) {
		Element root = mSportRecordDoc.addElement("record");

		root.addElement("track");

		Element version = root.addElement("version");
		version.setText("3"); // record xml version

		Element interval = root.addElement("trackTimeFrame");
		interval.setText(String.valueOf(intervalLen));

		Element pace = root.addElement("pace");

		Element startPoint = root.addElement("start");
		startPoint.addElement("lat");
		startPoint.addElement("lng");
		startPoint.addElement("height");
		startPoint.addElement("time");
		Element endPoint = root.addElement("end");
		endPoint.addElement("lat");
		endPoint.addElement("lng");
		endPoint.addElement("height");
		endPoint.addElement("time");

		root.addElement("duration");
		root.addElement("distance");
		root.addElement("maxPace");
		root.addElement("avgPace");
		root.addElement("maxSpeed");
		root.addElement("avgSpeed");
		root.addElement("sumHeight");
		root.addElement("sumHeightDistance");
		root.addElement("sumHeightTime");
		root.addElement("calories");
		root.addElement("score");
		root.addElement("close");

		File sportFile = new File(recordFileName);

		Doc2Local(mSportRecordDoc, sportFile);

	}
	
	/**
	 * Releases both buffers; writeEndInfo calls it after a closing write.
	 */
	public void close() {
		if (trackBuffer != null) {
			trackBuffer = null;
		}
		if (paceBuffer != null) {
			paceBuffer = null;
		}
	}

	/**
	 * Each start writer reloads the file from disk, changes some nodes and writes the whole
	 * document back, so it keeps what earlier calls saved. If parsing fails, it returns without
	 * writing anything.
	 */
	public void writeStart(long startTime) {

		File sportFile = new File(recordFileName);

		SAXReader reader = new SAXReader();
		Document mSportRecordDoc = null;
		try {
			mSportRecordDoc = reader.read(sportFile);
		} catch (DocumentException e) {
			return;
		}
		Element startPointTime = (Element) mSportRecordDoc
				.selectSingleNode("record/start/time");
		startPointTime.setText(String.valueOf(startTime));

		Doc2Local(mSportRecordDoc, sportFile);

	}

	public void writeStartLocation(Location location) {
		File sportFile = new File(recordFileName);

		SAXReader reader = new SAXReader();
		Document mSportRecordDoc = null;
		try {
			mSportRecordDoc = reader.read(sportFile);
		} catch (DocumentException e) {
			return;
		}

		Element startPointLat = (Element) mSportRecordDoc
				.selectSingleNode("record/start/lat");
		startPointLat.setText(LatLngFormater.format(location.getLatitude()));

		Element startPointLng = (Element) mSportRecordDoc
				.selectSingleNode("record/start/lng");
		startPointLng.setText(LatLngFormater.format(location.getLongitude()));

		Element startPointHeight = (Element) mSportRecordDoc
				.selectSingleNode("record/start/height");
		// Altitude is cast to int, which drops the fraction, so 43.8 m is stored as 43.
		startPointHeight.setText(String.valueOf((int) location.getAltitude()));

		Doc2Local(mSportRecordDoc, sportFile);
	}

	/**
	 * Does the same as writeStartLocation, also stores the current clock as the start time, and
	 * queues the start point as the first track point.
	 */
	public void writeStart(Location location) {

		// 更新起点信息

		File sportFile = new File(recordFileName);

		SAXReader reader = new SAXReader();
		Document mSportRecordDoc = null;
		try {
			mSportRecordDoc = reader.read(sportFile);
		} catch (DocumentException e) {
			return;
		}

		Element startPointLat = (Element) mSportRecordDoc
				.selectSingleNode("record/start/lat");
		startPointLat.setText(LatLngFormater.format(location.getLatitude()));

		Element startPointLng = (Element) mSportRecordDoc
				.selectSingleNode("record/start/lng");
		startPointLng.setText(LatLngFormater.format(location.getLongitude()));

		Element startPointHeight = (Element) mSportRecordDoc
				.selectSingleNode("record/start/height");
		startPointHeight.setText(String.valueOf((int) location.getAltitude()));

		Element startPointTime = (Element) mSportRecordDoc
				.selectSingleNode("record/start/time");
		startPointTime.setText(String.valueOf(System.currentTimeMillis()));

		// The point goes only to trackBuffer, with time 0, speed 0, blank heart rate and cadence
		// and power -1, e.g. "39.90421,116.40740,43,0,,,-1,0;". It reaches disk with the next
		// writeEndInfo.
		writeTrack(location, 0, 0, -1, -1, -1); // 写轨迹

		Doc2Local(mSportRecordDoc, sportFile);

	}

	/**
	 * Does the same as writeStart(Location) but uses the caller's start time instead of the clock.
	 */
	public void writeStart(Location location, long time) {

		// 更新起点信息

		File sportFile = new File(recordFileName);

		SAXReader reader = new SAXReader();
		Document mSportRecordDoc = null;
		try {
			mSportRecordDoc = reader.read(sportFile);
		} catch (DocumentException e) {
			return;
		}

		Element startPointLat = (Element) mSportRecordDoc
				.selectSingleNode("record/start/lat");
		startPointLat.setText(LatLngFormater.format(location.getLatitude()));

		Element startPointLng = (Element) mSportRecordDoc
				.selectSingleNode("record/start/lng");
		startPointLng.setText(LatLngFormater.format(location.getLongitude()));

		Element startPointHeight = (Element) mSportRecordDoc
				.selectSingleNode("record/start/height");
		startPointHeight.setText(String.valueOf((int) location.getAltitude()));

		Element startPointTime = (Element) mSportRecordDoc
				.selectSingleNode("record/start/time");
		startPointTime.setText(String.valueOf(time));

		writeTrack(location, 0, 0, -1, -1, -1); // 写轨迹

		Doc2Local(mSportRecordDoc, sportFile);

	}

	/**
	 * Builds a comma list: the first call on an empty buffer adds "300", and the next call makes
	 * it "300,295".
	 */
	public void writePace(long iPace) {

		String trackTemp = "";
		if (paceBuffer.length() == 0) {
			trackTemp = trackTemp + iPace;
		} else {
			trackTemp = "," + iPace;
		}

		paceBuffer.append(trackTemp);

	}

	/**
	 * Formats one point and appends it to trackBuffer without touching disk. A null location
	 * leaves lat, lng and height empty, and a negative heartRate or cadence leaves that field
	 * empty, while power is written as given.
	 */
	public void writeTrack(Location location, long time, int speed,
			int heartRate, int cadence, int power) {

		String lat = "";
		String lng = "";
		String height = "";

		if(location != null) {
			lat =  LatLngFormater.format(location.getLatitude());
			lng =  LatLngFormater.format(location.getLongitude());
			height =  String.valueOf((int) location.getAltitude());
		}
		String heartStr = "";

		if (heartRate >= 0) {
			heartStr += heartRate;
		}

		String cadenceStr = "";
		if (cadence >= 0) {
			cadenceStr += cadence;
		}

		// For example, speed 12, heartRate 150, cadence -1, power 200 and time 5 give
		// "39.90421,116.40740,43,12,150,,200,5;".
		String mTrack = lat + "," + lng + "," + height + "," + speed + ","
				+ heartStr + "," + cadenceStr + "," + power + "," + time
				+ ";";

		trackBuffer.append(mTrack);

	}

	/**
	 * Rewrites every summary field and the pace list. It then either flushes buffered track points
	 * to the .trk file or, with bClose, folds the .trk text and remaining points into the XML and
	 * adds the check code. It returns without doing anything if either location is null.
	 */
	public synchronized void writeEndInfo(Location startLocation,
			Location endLocation, long startTime, long endTime, long duration,
			long distance, int maxSpeed, int avgSpeed, int maxPace,
			int avgPace, int sumHeight, long sumHeightDistance,
			long sumHeightTime, int calories, long score, boolean bClose) {

		if (endLocation == null) {
			return;
		}

		if (startLocation == null) {
			return;
		}
		File sportFile = new File(recordFileName);

		Document mSportRecordDoc = null;
		// A file that exists but does not parse is deleted and rebuilt from the skeleton with a
		// track interval of 5, so the summary can still be saved.
		if (sportFile.exists() && sportFile.isFile()) {

			SAXReader reader = new SAXReader();
			try {
				mSportRecordDoc = reader.read(sportFile);
			} catch (DocumentException e) {
				// 读取失败，文件已经损坏 ，清除文件
				deleteFileByPath(recordFileName);
				mSportRecordDoc = null;
			}
		}

		if (mSportRecordDoc == null) {
			mSportRecordDoc = DocumentHelper.createDocument();
			mSportRecordDoc.setXMLEncoding("UTF-8");
			init(mSportRecordDoc, 5);
		}

		Element startPointLat = (Element) mSportRecordDoc
				.selectSingleNode("record/start/lat");
		startPointLat
				.setText(LatLngFormater.format(startLocation.getLatitude()));
		Element startPointLng = (Element) mSportRecordDoc
				.selectSingleNode("record/start/lng");
		startPointLng
				.setText(LatLngFormater.format(startLocation.getLongitude()));
		Element startPointHeight = (Element) mSportRecordDoc
				.selectSingleNode("record/start/height");
		startPointHeight.setText(String.valueOf((int) startLocation
				.getAltitude()));
		Element startPointTime = (Element) mSportRecordDoc
				.selectSingleNode("record/start/time");
		startPointTime.setText(String.valueOf(startTime));

		Element endPointLat = (Element) mSportRecordDoc
				.selectSingleNode("record/end/lat");
		endPointLat.setText(LatLngFormater.format(endLocation.getLatitude()));
		Element endPointLng = (Element) mSportRecordDoc
				.selectSingleNode("record/end/lng");
		endPointLng.setText(LatLngFormater.format(endLocation.getLongitude()));
		Element endPointHeight = (Element) mSportRecordDoc
				.selectSingleNode("record/end/height");
		endPointHeight.setText(String.valueOf((int) endLocation.getAltitude()));
		Element endPointTime = (Element) mSportRecordDoc
				.selectSingleNode("record/end/time");
		endPointTime.setText(String.valueOf(endTime));

		Element session = (Element) mSportRecordDoc
				.selectSingleNode("record/duration");

		session.setText(String.valueOf(duration));
		Element distanceCount = (Element) mSportRecordDoc
				.selectSingleNode("record/distance");
		distanceCount.setText(String.valueOf(distance));

		Element speedMax = (Element) mSportRecordDoc
				.selectSingleNode("record/maxSpeed");
		speedMax.setText(String.valueOf(maxSpeed));
		Element speedAvg = (Element) mSportRecordDoc
				.selectSingleNode("record/avgSpeed");
		speedAvg.setText(String.valueOf(avgSpeed));

		Element paceMax = (Element) mSportRecordDoc
				.selectSingleNode("record/maxPace");
		paceMax.setText(String.valueOf(maxPace));
		Element paceAvg = (Element) mSportRecordDoc
				.selectSingleNode("record/avgPace");
		paceAvg.setText(String.valueOf(avgPace));

		Element sportDistanceHeightDistance = (Element) mSportRecordDoc
				.selectSingleNode("record/sumHeightDistance");
		sportDistanceHeightDistance.setText(String
				.valueOf(sumHeightDistance));
		Element sportDistanceHeight = (Element) mSportRecordDoc
				.selectSingleNode("record/sumHeight");
		sportDistanceHeight.setText(String.valueOf(sumHeight));
		Element sportDistanceHeightTime = (Element) mSportRecordDoc
				.selectSingleNode("record/sumHeightTime");
		sportDistanceHeightTime.setText(String
				.valueOf(sumHeightTime));

		Element calorieCount = (Element) mSportRecordDoc
				.selectSingleNode("record/calories");
		calorieCount.setText(String.valueOf(calories));

		Element scoreCount = (Element) mSportRecordDoc
				.selectSingleNode("record/score");
		scoreCount.setText(String.valueOf(score));

		Element paceElement = (Element) mSportRecordDoc
				.selectSingleNode("record/pace");
		// The whole pace buffer replaces the previous text, since the buffer holds every value
		// added since construction.
		paceElement.setText(paceBuffer.toString());

		// 如果bClose为真，进行校验码的写入

		if (bClose) {
			String cacheTrack = "";
			
			try {
				// Points flushed by earlier calls come first, followed by the points still in the
				// buffer. A failed read leaves only the buffered points.
				cacheTrack = readTextFile(new File(trackFileName));
			} catch (IOException e) {
				Log.e(TAG, "read track file failed");
			}

			if (trackBuffer.length() > 0) {
				cacheTrack += trackBuffer.toString();
			}

			
			Element trackElement = (Element) mSportRecordDoc
					.selectSingleNode("record/track");
			trackElement.setText(cacheTrack);

			// The check code is the plain sum startTime + distance + score, so 1000 + 5200 + 30
			// gives "6230". readRecordFromFile computes the same sum when it closes a record.
			String closePo = String.valueOf(startTime + distance + score);
			Element checkCode = (Element) mSportRecordDoc
					.selectSingleNode("record/close");
			checkCode.setText(closePo);
		} else {
			if (trackBuffer.length() > 0) {
				boolean isOk = true;
				try {
					// The write appends rather than overwrites, so each non-closing call adds only
					// the points buffered since the last successful flush.
					writeTextFile(new File(trackFileName), trackBuffer.toString(), true);
				} catch (IOException e) {
					isOk = false;
					Log.e(TAG, "write track failed");
				}
				if (isOk) {
					// The buffer is cleared only after a successful append, so points that failed
					// to write are tried again on the next call instead of being lost.
					trackBuffer.delete(0, trackBuffer.length());
				}
				
			}
		}

		// The XML is saved after the track handling, so a closing write stores the merged track
		// and the check code together.
		Doc2Local(mSportRecordDoc, sportFile);

		if (bClose) {
			close();
		}
	}

	/**
	 * Serialises the document to text and writes it over destFile, creating the file if needed. It
	 * returns false for a null document or for any IO failure, including one while closing. Being
	 * static synchronized, it shares one class-wide lock with readRecordFromFile.
	 */
	public static synchronized boolean Doc2Local(Document myDoc,
			File destFile) {

		boolean bResult = false;
		if (myDoc == null) {
			return false;
		}
		if (!destFile.exists()) {
			try {
				destFile.createNewFile();
			} catch (IOException e) {
				return false;
			}
		}
		
		ByteArrayInputStream bais = null;
		BufferedWriter bw = null;
		bais = new ByteArrayInputStream(myDoc.asXML().getBytes());
		
		try {
			byte[] buf = new byte[1024];
			int len = 0;
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
					destFile)));
			// Copies in 1024-byte chunks and decodes each chunk as UTF-8 before writing it.
			while ((len = bais.read(buf)) != -1) {
				String content = new String(buf, 0, len, "UTF-8");
				bw.write(content);
			}
			bResult = true;
		} catch (IOException e) {
			Log.e(TAG, "读写文件IO异常");
		} finally {
			try {
				if (bw != null) {
					bw.flush();
					bw.close();
				}
				bais.close();
			} catch (IOException e) {
				Log.e(TAG, "文件结束时IO异常");
				// A failure while flushing or closing turns an earlier success into false, since
				// the data may not have reached the file.
				bResult = false;
			}
		}

		return bResult;
	}

	/**
	 * Returns null when the path is not an existing file. Empty start lat, lng and height become 0
	 * and an empty maxPace becomes 9999, while other empty fields are left unset. Any exception,
	 * such as a missing element or a bad number, is logged, and the record filled up to that point
	 * is returned.
	 */
	public static synchronized Record readRecordFromFile(String recordFileName, boolean save) {

		Record mRecord = new Record();

		try {
			File file = new File(recordFileName);

			if (file != null && file.exists() && file.isFile()) {
				SAXReader reader = new SAXReader();
				Document doc = reader.read(file);
				Element elt = doc.getRootElement();

				Element recorderVersion = elt.element("pace");
				if (recorderVersion != null) {
					mRecord.setPace(recorderVersion.getTextTrim());
				}

				Element startPoint = elt.element("start");
				if (startPoint.elementTextTrim("lat").length() > 0) {
					mRecord.setStartLat(Float.parseFloat(startPoint
							.elementTextTrim("lat")));
				} else {
					mRecord.setStartLat(0);
				}
				if (startPoint.elementTextTrim("lng").length() > 0) {
					mRecord.setStartLng(Float.parseFloat(startPoint
							.elementTextTrim("lng")));
				} else {
					mRecord.setStartLng(0);
				}
				if (startPoint.elementTextTrim("height").length() > 0) {
					mRecord.setStartHeight(Integer.parseInt(startPoint
							.elementTextTrim("height")));
				} else {
					mRecord.setStartHeight(0);
				}

				if (startPoint.elementTextTrim("time").length() > 0) {
					mRecord.setStartTime(Long.parseLong(startPoint
							.elementTextTrim("time")));
				}

				Element sportSession = elt.element("duration");
				if (sportSession.getTextTrim().length() > 0) {
					mRecord.setDuration(Long.parseLong(sportSession
							.getTextTrim()));
				}

				Element sportDistance = elt.element("distance");
				if (sportDistance.getTextTrim().length() > 0) {
					mRecord.setDistance(Long.parseLong(sportDistance
							.getTextTrim()));
				}

				Element sportPaceMax = elt.element("maxPace");
				if (sportPaceMax.getTextTrim().length() > 0) {
					mRecord.setMaxPace(Integer.parseInt(sportPaceMax
							.getTextTrim()));
				}else {
					mRecord.setMaxPace(9999);
				}

				Element sportPaceAvg = elt.element("avgPace");
				if (sportPaceAvg.getTextTrim().length() > 0) {
					mRecord.setAvgPace(Integer.parseInt(sportPaceAvg
							.getTextTrim()));
				}
				Element sportSpeedMax = elt.element("maxSpeed");
				if (sportSpeedMax.getTextTrim().length() > 0) {
					mRecord.setMaxSpeed(Integer.parseInt(sportSpeedMax
							.getTextTrim()));
				}
				Element sportSpeedAvg = elt.element("avgSpeed");
				if (sportSpeedAvg.getTextTrim().length() > 0) {
					mRecord.setAvgSpeed(Integer.parseInt(sportSpeedAvg
							.getTextTrim()));
				}

				Element sportDistanceHeight = elt.element("sumHeight");
				if (sportDistanceHeight.getTextTrim().length() > 0) {
					mRecord.setSumHeight(Integer.parseInt(sportDistanceHeight
							.getTextTrim()));
				}
				Element sportDistanceHeightDistance = elt
						.element("sumHeightDistance");
				if (sportDistanceHeightDistance.getTextTrim().length() > 0) {
					mRecord.setSumHeightDistance(Long
							.parseLong(sportDistanceHeightDistance
									.getTextTrim()));
				}

				Element sportDistanceHeightTime = elt
						.element("sumHeightTime");
				// Only sumHeightTime is checked for null here, so a file without that element
				// still loads past this point.
				if (sportDistanceHeightTime != null
						&& sportDistanceHeightTime.getTextTrim().length() > 0) {
					mRecord.setSumHeightTime(Long
							.parseLong(sportDistanceHeightTime.getTextTrim()));
				}

				Element sportCalorieCount = elt.element("calories");
				if (sportCalorieCount.getTextTrim().length() > 0) {
					mRecord.setCalories(Integer.parseInt(sportCalorieCount
							.getTextTrim()));
				}

				Element sportScoreCount = elt.element("score");
				if (sportScoreCount.getTextTrim().length() > 0) {
					mRecord.setScore(Integer.parseInt(sportScoreCount
							.getTextTrim()));
				}

				Element endTimeElt = elt.element("end");
				if (endTimeElt.elementTextTrim("lat").length() > 0) {
					mRecord.setEndLat(Float.parseFloat(endTimeElt
							.elementTextTrim("lat")));
				}
				if (endTimeElt.elementTextTrim("lng").length() > 0) {
					mRecord.setEndLng(Float.parseFloat(endTimeElt
							.elementTextTrim("lng")));
				}

				if (endTimeElt.elementTextTrim("time").length() > 0) {
					mRecord.setEndTime(Long.parseLong(endTimeElt
							.elementTextTrim("time")));
				}

				Element checkTag = elt.element("close");

				String closeTag = checkTag.getTextTrim();
				Element trackElement = elt.element("track");
				String trackFileName = getTrackFileNameByRecordFileName(recordFileName);
				
				// An unfinished record takes its track from the .trk file. With save set and the
				// .trk file read, the check code is written, the file is rewritten and the .trk
				// file is deleted, so later reads find the record closed.
				if (closeTag.length() == 0) {

					// 从文件中读取到轨迹
					File track = new File(trackFileName);
					// A missing .trk file leaves the track empty and still lets the record be
					// closed when save is set.
					String cacheTrack = "";
					if (track != null && track.exists()) {
						try {
							cacheTrack = readTextFile(track);
						} catch (IOException e) {
							// A failed read clears save, so the record is not closed with an
							// incomplete track.
							save = false;
						}
					}
					trackElement.setText(cacheTrack);

					// 写入校验码
					if (save) {
					// Uses the parsed start time, distance and score, which matches the sum that
					// writeEndInfo writes.
					String closePo = String.valueOf(mRecord.getStartTime() + mRecord.getDistance() + mRecord.getScore()) ;
					checkTag.setText(closePo);
					Doc2Local(doc, file);
					// The track now lives in the XML, so the .trk file is removed.
					deleteFileByPath(trackFileName);
					}
					
				}

				// closeTag was read before the check code was written, so a record closed during
				// this call still reports 0 here. A non-numeric tag throws and is caught below.
				mRecord.setCheckTag(closeTag.isEmpty()?0:Long.parseLong(closeTag));

				if (trackElement != null) {
					// getTextTrim removes surrounding whitespace from the track string.
					mRecord.setTrack(trackElement.getTextTrim());
				}

			} else {
				mRecord = null;
			}
		} catch (Exception e) {
			Log.e(TAG, "解析xml文件异常:", e);
		}

		return mRecord;
	}
	
	/**
	 * 通过成绩单文件获取轨迹文件
	 */
	public static String getTrackFileNameByRecordFileName(String recordFileName) {
		// Replaces every occurrence anywhere in the path, so "/data/sportRecord_7.xml" becomes
		// "/data/track_7.trk".
		return recordFileName.replace("sportRecord", "track").replace("xml",
				"trk");
	}
	
	/**
	 * 删除文件
	 */
	public static void deleteFileByPath(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * Reads line by line and joins the lines with no separator, so line breaks are dropped. A null
	 * file yields an empty string.
	 */
	public static String readTextFile(File file) throws IOException {

		if (file == null) {
			Log.e(TAG, "cache file not found!");
			return "";
		}

		StringBuffer context = new StringBuffer();

		BufferedReader reader = new BufferedReader(new FileReader(file));

		String line;

		while ((line = reader.readLine()) != null) {
			context.append(line);
		}
		reader.close();

		return context.toString();
	}

	/**
	 * Writes data with the platform default charset, either appending or truncating as asked, and
	 * creates the file first if it is missing.
	 */
	public static void writeTextFile(File file, String data, boolean append)
			throws IOException {

		if (file == null) {
			Log.e(TAG, "cache file not found when writing!");
			return;
		}

		if (!file.exists()) {
			file.createNewFile();
		}

		try (FileOutputStream fos = new FileOutputStream(file, append)) {
			fos.write(data.getBytes());
			fos.flush();
		}
	}
	
	/**
	 * Matches any name containing "sportRecord", so .trk files named by
	 * getTrackFileNameByRecordFileName are not listed. A missing or unlistable directory gives an
	 * empty list.
	 */
	public static List<File> getLogFiles(String blackBirdPath) {
		final File logFileDir = new File(blackBirdPath);
		File[] fileList = logFileDir.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {

				return filename.contains("sportRecord");
			}
		});

		return Arrays.asList(fileList == null ? new File[0] : fileList);
	}

	public String getRecordFileName() {
		return recordFileName;
	}
	public String getRecordId() {
		return recordId;
	}
	
	/**
	 * 清空记录
	 */
	public static void ClearLogs(String blackBirdPath) {
		// Deletes only files whose names contain "sportRecord", so their .trk files stay. It
		// returns quietly when the directory cannot be listed.
		final File logFileDir = new File(blackBirdPath);
		File[] fileList = logFileDir.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {

				return filename.contains("sportRecord");
			}
		});
		if (fileList == null) {
			return;
		}

		for (File file : fileList) {
			if (file.exists()) {
				file.delete();
			}
		}
	}
	
	/**
	 * Deletes the record file and the track file derived from its path; either one may already be
	 * missing.
	 */
	public static void deleteRecordFile(String filePath) {
		File file = new File(filePath);
		if(file != null){
			file.delete();
		}
		String trackFilePath = getTrackFileNameByRecordFileName(filePath);
		File trackFile = new File(trackFilePath);
		if(trackFile != null){
			trackFile.delete();
		}
	}
	
	/**
	 * 超过6天未修改的文件将作为过期文件被删除
	 */
	public static void removeExpiredLog(String blackBirdPath) {
		// Unlike ClearLogs, this checks every file in the directory, whatever its name, against
		// its last-modified time. A file last changed 7 days ago (604,800,000 ms) exceeds
		// 518,400,000 ms and is deleted.
		File dir = new File(blackBirdPath);
		File[] files = dir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (System.currentTimeMillis() - files[i].lastModified() > EXPIRED_TIME_WINDOW ) {
					Log.i(TAG, "clear file:" + files[i].getName());
					files[i].delete();
				}
			}
		}
	}
	
}
