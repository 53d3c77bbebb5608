/*
 * Builds the app's folder paths under external storage, creates them on demand, lists and deletes
 * saved recordings, and turns device byte replies into hex strings and a FactoryInfo. The record
 * and upgrade helpers call ensureFolder on their folders, parent first, before files are touched.
 * parseFactoryInfo reads each multi-byte field from its highest index down, runs it through
 * bytesToHex and parses the hex as a number.
 */
package com.zalnenor.bb10tool.utils;

import android.os.Environment;
import android.util.Log;

import com.zalnenor.bb10tool.bean.FactoryInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommandUtils {

	/**
	 * All paths are fixed once when the class loads and end with '/', so a file name can be
	 * appended directly.
	 */
	public static final String APP_PATH = Environment.getExternalStorageDirectory().getPath() + "/bb10tool/"; // 配置总目录
	public static final String RECORD_M_PATH = Environment.getExternalStorageDirectory().getPath() + "/bb10tool/records/"; // 外部录音文件存放地址
	public static final String RECORD_FIT_PATH = Environment.getExternalStorageDirectory().getPath() + "/bb10tool/records/fit/"; // 外部录音文件存放地址
	public static final String UPGRADE_PATH = Environment.getExternalStorageDirectory().getPath() + "/bb10tool/upgrade/"; // 升级文件目录
	public static final String UPGRADE_BB10S_PATH = Environment.getExternalStorageDirectory().getPath() + "/bb10tool/upgrade/bb10s/"; // bb10s升级文件目录

	/**
	 * 确保升级文件目录存在
	 */
	public static void ensureUpgradeFolder() {
		ensureFolder(UPGRADE_PATH);
		ensureFolder(UPGRADE_BB10S_PATH);
	}
	
	/**
	 * 确保目录存在
	 */
	public static void ensureRecordFolder() {
		ensureFolder(APP_PATH);
		ensureFolder(RECORD_M_PATH);
		ensureFolder(RECORD_FIT_PATH);
	}
	
	/**
	 * Returns true only when this call created the folder. An existing folder, unmounted storage,
	 * or a failed mkdirs (for example when a plain file already sits at the path) all give false,
	 * and both ensure methods ignore the result.
	 */
	public static boolean ensureFolder(String path) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File ff = new File(path);
			if (!ff.exists() || !ff.isDirectory()) {
				try {
					return ff.mkdirs();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * 获取本地记录文件名列表
	 * @return 本地记录文件名列表
	 */
	public static String[] getLocalRecordList() {
		// The entries are bare names, not paths, and normally include the subfolder "fit", since
		// RECORD_FIT_PATH lies inside RECORD_M_PATH; list() gives null if the folder is missing or
		// unreadable.
		ensureRecordFolder();
		File file = new File(RECORD_M_PATH);
		return file.list();
	}
	
	/**
	 * 清除手机中保存的录音文件
	 * 
	 */
	public static void clearRecordFiles() {
		ensureRecordFolder();
		File file = new File(RECORD_M_PATH);
		// 文件名list
		String[] list = file.list();
		// 目录不存在或不可读时没有文件可删
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.length; i++) {
			// The "fit" subfolder is in the list too; File.delete removes a directory only when it
			// is empty, so while it holds files it stays and false is logged.
			boolean isSuccess = new File(RECORD_M_PATH + list[i]).delete();

			Log.e("TAG", "删除文件" + RECORD_M_PATH + list[i] + "," + isSuccess);
		}
	}

	/**
	 * byte[]转换成string
	 *
	 * @param src byte[]
	 * @return string
	 */
	public static String bytesToHexString(byte[] src) {
		// Each byte becomes two lowercase hex digits plus a space, with a trailing space: {0x0A,
		// 0xFF} gives "0a ff ". Null or empty input returns null, not an empty string.
		StringBuilder stringBuilder = new StringBuilder("");
		String s = null;
		if (src != null && src.length > 0) {
			for (int i = 0; i < src.length; i++) {
				int v = src[i] & 0xFF;
				String hv = Integer.toHexString(v);
				if (hv.length() < 2) {
					stringBuilder.append(0);
				}
				stringBuilder.append(hv);
				stringBuilder.append(" ");
			}
			s = stringBuilder.toString();
		}
		return s;
	}

	/**
	 * Same two-digit form as bytesToHexString with no spaces, but leading 0xff bytes are dropped:
	 * {ff, ff, 01, 2a} gives "012a", and all-ff input gives an empty string. Null or empty input
	 * returns null.
	 */
	public static String bytesToHex(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder();
		String s = null;
		if (src != null && src.length > 0) {
			List<String> stringsList = new ArrayList<String>();
			for (int i = 0; i < src.length; i++) {
				int v = src[i] & 0xFF;
				String hv = Integer.toHexString(v);
				if (hv.length() < 2) {
					stringBuilder.append(0);
				}
				stringBuilder.append(hv);
				if (hv.length() < 2) {
					hv = 0 + hv;
				}
				stringsList.add(hv);
			}
			// Only leading "ff" entries are stripped; an ff after the first other byte is kept.
			while (stringsList.size() != 0) {
				if (stringsList.get(0).equals("ff")) {
					stringsList.remove(0);
				} else {
					break;
				}
			}
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < stringsList.size(); i++) {
				sb.append(stringsList.get(i));
			}
			s = sb.toString();
		}
		return s;
	}
	
	// 二进制转十进制
	public static byte binaryString2byte(String bString) {
        // Each char is parsed as a digit weighted by 2^j counting from the right, so "101" gives
        // 5. The compound += narrows back to byte, so "11111111" sums to 255 and wraps to -1.
        byte result = 0;
        for (int i = bString.length() - 1, j = 0;
             i >= 0; --i, ++j) {
            result += (Byte.parseByte(bString.charAt(i) + "") *
                    Math.pow(2, j));
        }
        return result;
    }
	
	/**
	 * 解析出厂信息
	 * @param bytes
	 */
	public static FactoryInfo parseFactoryInfo(byte[] bytes) {
		// Needs a non-null array of at least 20 bytes, because indexes 3 to 18 are read. Shorter
		// input or an empty serial returns null.
		FactoryInfo factoryInfo = new FactoryInfo();
		// 数据长度不足
		if (bytes.length < 20) {
			factoryInfo = null;
		}else {
			// 设置设备序列号
			byte[] snBytes = { bytes[6], bytes[5], bytes[4], bytes[3] };
			String snHexStr = CommandUtils.bytesToHex(snBytes);
			if (snHexStr == null || snHexStr.isEmpty() || "ffffffff".equals(snHexStr)) {
				factoryInfo = null;
			}else {
				Log.i("TAG", "snHexStr=" + snHexStr);
				factoryInfo.setSerial_number(Long.parseLong(snHexStr, 16));
				// 设置设备生产日期
				byte[] productTimeBytes = { bytes[10], bytes[9], bytes[8], bytes[7] };
				String productTimeStr = CommandUtils.bytesToHex(productTimeBytes);
				// All-ff bytes 7..10 reduce to an empty string, which stores 0.
				if (productTimeStr == null || productTimeStr.isEmpty()) {
					factoryInfo.setProduct_time(0L);
				}else {
					factoryInfo.setProduct_time(Long.parseLong(productTimeStr, 16));
				}
				// 设置设备ID SID
				byte[] sidByte = { bytes[18], bytes[17], bytes[16], bytes[15], bytes[14], bytes[13], bytes[12], bytes[11] };
				String sidStr = CommandUtils.bytesToHex(sidByte);
				// All-ff bytes 11..18 store 0.
				if (sidStr == null || sidStr.isEmpty() || "ffffffffffffffff".equals(sidStr)) {
					factoryInfo.setSid(0L);
				} else {
					// Read as unsigned, so sixteen hex digits above 7fffffffffffffff keep their bits.
					factoryInfo.setSid(Long.parseUnsignedLong(sidStr, 16));
				}
				Log.e("TAG", factoryInfo.toString());
			}
		}
		return factoryInfo;
	}
}
