/*
 * Sorting and searching exercises on int arrays, plus naive substring matching and two KMP failure
 * tables, most of them logging their input, steps or result through Android Log under TAG. The
 * sorting loops, including those at the start of the searches, reorder the caller's array in
 * place. The iterative searches sort first and then halve [start, end]. binarySearch3 passes its
 * narrowed bounds to the recursive binarySearch, which expects an ascending array.
 */
package com.zalnenor.bb10tool.utils;

import android.util.Log;

import java.util.Arrays;
import java.util.Random;

public class OtherUtil {
	
	public static final String TAG = OtherUtil.class.getSimpleName();

	/**
	 * 生成20个0到9之间的随机数
	 */
	public static int[] getRandomArray() {
		int[] array = new int[20];
		for (int i = 0; i < array.length; i++) {
			// A new Random is made for each element. The array always has 20 entries, each in
			// 0..9.
			array[i] = new Random().nextInt(10);
		}
		return array;
	}
	
	/**
	 * 十大排序算法之一——冒泡排序<br>
	 * 思想 ：两个数两两比较，小的往后移
	 * 
	 * @param array
	 */
	public static void bubbleSort(int[] array) {
		Log.i(TAG, "排序前");
		long lastTime = System.currentTimeMillis();
		// Each position i is compared with every later j and swapped when smaller, so the array
		// ends in descending order: {3,1,2} becomes {3,2,1}. Only the elapsed milliseconds are
		// logged.
		for (int i = 0; i < array.length; i++) {
			for (int j = i + 1; j < array.length; j++) {
				if (array[i] < array[j]) {
					int temp = array[i];
					array[i] = array[j];
					array[j] = temp;
				}
			}
		}
		Log.i(TAG, "排序后 用时：" + (System.currentTimeMillis() - lastTime));
	}
	
	/**
	 * 插入排序<br>
	 * 方法 ：将待排序的数字的元素通过与前面排好序的数字的元素的比较，插入到前一个元素中
	 * 
	 * @param array
	 */
	public static void insertSort(int[] array) {
		Log.i(TAG, "排序前");
		StringBuffer sb = new StringBuffer();
		for (int item : array) {
			sb.append(item).append(" ");
		}
		Log.i(TAG, sb.toString());
		long lastTime = System.currentTimeMillis();
		// 循环每一位数
		for (int i = 0; i < array.length; i++) {
			// 当前元素
			int currentValue = array[i];// 初始化当前值
			// Larger items shift right one slot, and currentValue is written into the vacated slot
			// after each shift, so it already sits in place when the loop breaks or ends: {3,1} at
			// i=1 becomes {1,3}. The strict > keeps equal values in their original order.
			for (int j = i - 1, position = i; j >= 0; j--) {
				if (array[j] > currentValue) {
					array[j + 1] = array[j]; // 后移一位不断使之前的数字腾位置
					position = j;
					sb.setLength(0);
					for (int item : array) {
						sb.append(item).append(" ");
					}
					Log.i(TAG, "-第" + j + "次" + sb.toString());
				} else {
					break;
				}
				array[position] = currentValue;
			}
			sb.setLength(0);
			for (int item : array) {
				sb.append(item).append(" ");
			}
			Log.i(TAG, "第" + i + "次" + sb.toString());
		}
		Log.i(TAG, "排序后 array.length()=" + array.length + "  用时："
				+ (System.currentTimeMillis() - lastTime));
		sb.setLength(0);
		for (int item : array) {
			sb.append(item).append(" ");
		}
		Log.i(TAG, sb.toString());

	}
	
	/**
	 * 选择排序<br>
	 * 思想：数组中第一个数开始选取最小值放在第一位，第二个数开始选取最小值放在第二位...以此类推
	 * 
	 * @param array
	 */
	public static void choiceSort(int[] array) {
		StringBuffer sb = new StringBuffer();
		for (int item : array) {
			sb.append(item).append(" ");
		}
		Log.i(TAG, sb.toString());
		// Ascending selection sort: temp tracks the index of the smallest value from i onward, and
		// one swap per pass moves it to i. The array is logged after each pass.
		for (int i = 0; i < array.length; i++) {
			int temp = i;
			for (int j = i; j < array.length; j++) {
				if (array[temp] > array[j]) {
					temp = j;
				}
			}
			if (temp != i) {
				int tmp = array[temp];
				array[temp] = array[i];
				array[i] = tmp;
			}
			sb.setLength(0);
			for (int item : array) {
				sb.append(item).append(" ");
			}
			Log.i(TAG, sb.toString());
		}
		sb.setLength(0);
		for (int item : array) {
			sb.append(item).append(" ");
		}
		Log.i(TAG, sb.toString());
	}
	
	public static void copySort(int[] array){
	}
	
	/**
	 * 插入排序（升序）1
	 * @param array
	 */
	public static void insertSort1(int[] array) {
		StringBuilder sb = new StringBuilder();
		for(int item : array){
			sb.append(item).append(" ");
		}
		Log.i(TAG, "排序前" + sb.toString());
		
		int tem = 0;// 存放临时值
		// The same ascending insertion as insertSort without step logs; the strict < keeps equal
		// values in order.
		for (int i = 0; i < array.length; i++) {
			tem = array[i];
			for(int j = i - 1, position = i; j>=0; j--){
				if(tem < array[j]){
					array[j+1] = array[j];
					position = j;
				}else{
					break;
				}
				array[position] = tem;
			}
		}
		
		sb.setLength(0);
		for (int item : array) {
			sb.append(item).append(" ");
		}
		Log.i(TAG, "排序后：" + sb.toString());
	}
	
	/**
	 * 二分查找
	 * @param array
	 * @param x
	 */
	public static void binarySearch(int[] array, int x){
		StringBuilder sb = new StringBuilder();
		for (int item : array) {
			sb.append(item).append(" ");
		}
		Log.i(TAG, "排序前：" + sb.toString());
		
		// 排序
		for (int i = 0; i < array.length; i++) {
			for (int j = i + 1; j < array.length; j++) {
				if (array[i] > array[j]) {
					int temp = array[i];
					array[i] = array[j];
					array[j] = temp;
				}
			}
		}
		sb.setLength(0);
		for (int item : array) {
			sb.append(item).append(" ");
		}
		Log.i(TAG, "排序后：" + sb.toString());
		
		// 查找
		int startPosition = 0; // 开始位置
		int endPosition = array.length - 1; // 结束位置
		// An empty array sets endPosition to -1, so "not found" is logged at once. With
		// duplicates, any matching index may be reported.
		while(startPosition <= endPosition){
			int middleIndex = (startPosition + endPosition) / 2; // 得到中间位置
			if(x < array[middleIndex]){  // 在前
				endPosition = middleIndex - 1;
			}else if(x > array[middleIndex]){ // 在后
				startPosition = middleIndex + 1;
			}else{ // 等于
				Log.i(TAG, "找到了，在数组的第" + middleIndex + "项上面");
				return;
			}
		}
		Log.i(TAG, "没有找到");
	}
	
	/**
	 * 二分查找2<br>
	 * 先用选择排序排好序，再循环比较中间项，大于往后移，小于往前移，直到找到为止。
	 * 
	 * @param array
	 * @param x
	 */
	public static void binarySearch2(int[] array, int x){
		StringBuilder sb = new StringBuilder();
		for (int item : array) {
			sb.append(item).append(" ");
		}
		Log.i(TAG, "排序前：" + sb.toString());
		
		// 选择排序
		for (int i = 0; i < array.length; i++) {
			int temp = i;
			for (int j = i + 1; j < array.length; j++) {
				if (array[temp] > array[j]) {
					temp = j;
				}
			}
			if (temp != i) {
				int tmp = array[i];
				array[i] = array[temp];
				array[temp] = tmp;
			}
		}
		sb.setLength(0);
		for (int item : array) {
			sb.append(item).append(" ");
		}
		Log.i(TAG, "排序后：" + sb.toString());
		
		// 查找
		int startPosition = 0; // 开始位置
		int endPosition = array.length - 1; // 结束位置
		// Unlike binarySearch, nothing is logged when x is absent.
		while(startPosition <= endPosition){
			int middleIndex = (startPosition + endPosition) / 2; // 得到中间位置
			if( x < array[middleIndex]){ // 在前
				endPosition = middleIndex - 1;
			}else if(x > array[middleIndex]){ // 在后
				startPosition = middleIndex + 1;
			}else{ // 等于
				Log.i(TAG, "找到该值了，在第" + middleIndex + "项上");
				return;
			}
		}
		
	}
	
	/**
	 * 二分查找3<br>
	 * 先用插入排序排好序，循环二分查找后，再用递归二分查找得到索引。
	 * 
	 * @param array
	 * @param x
	 */
	public static void binarySearch3(int[] array, int x){
		
		StringBuilder sb = new StringBuilder();
		for (int item : array) {
			sb.append(item).append(" ");
		}
		Log.i(TAG, "排序前：" + sb.toString());
		
		// 用插入排序
		for (int i = 0; i < array.length; i++) {
			int value = array[i];
			for(int j = i - 1, position = i; j >= 0 ; j--){
				if(array[j] > value){
					array[j+1] = array[j];
					position = j;
				}else{
					break;
				}
				array[position] = value;
			}
		}
		sb.setLength(0);
		for (int item : array) {
			sb.append(item).append(" ");
		}
		Log.i(TAG, "排序后：" + sb.toString());
		
		// 查找
		int startPosition = 0; // 开始位置
		int endPosition = array.length - 1; // 结束位置
		// On a match, the break leaves start and end around middleIndex, so the recursive call
		// below searches a range that holds x. When x is absent, start ends past end and that call
		// returns -1.
		while(startPosition <= endPosition){
			int middleIndex = (startPosition + endPosition) / 2; // 得到中间位置
			if( x < array[middleIndex]){ // 在前
				endPosition = middleIndex - 1;
			}else if(x > array[middleIndex]){ // 在后
				startPosition = middleIndex + 1;
			}else{ // 等于
				Log.i(TAG, "找到该值，在第" + middleIndex + "项上找到");
				break;
			}
		}
		int index = binarySearch(array, x, startPosition, endPosition);
		Log.i(TAG, "在" + index + "找到这一项");
	}
	
	/**
	 * 二分查找（递归）
	 * @param array
	 * @param x
	 * @param startPosition
	 * @param endPosition
	 * @return 找到的索引，未找到返回-1
	 */
	public static int binarySearch(int[] array, int x, int startPosition, int endPosition){
		// Requires an ascending array and valid indexes. A value outside array[start]..array[end]
		// is rejected at once, which also ends the recursion. For {1,3,5,7} and x=5 over 0..3, the
		// middle is 1, then 2..3 gives middle 2, which is returned.
		int result = -1;
		int middleIndex = (startPosition + endPosition) / 2;
		
		if(startPosition <= endPosition){
			if(x <= array[endPosition] && x >= array[startPosition]){
				if(x < array[middleIndex]){ // 位于数组下半部分
					return binarySearch(array, x, startPosition, middleIndex - 1);
				}else if(x > array[middleIndex]){ // 位于数组上半部分
					return binarySearch(array, x, middleIndex + 1, endPosition);
				}else{
					return middleIndex; // 找到
				}
			}else{
				return result;
			}
		}
		return result;
	}
	
	/**
	 * 字符串查找
	 * @param bigStr 大字符串
	 * @param smallStr 小字符串
	 * @return
	 */
	public static int stringMatch(String bigStr, String smallStr){
		char[] bigCharArr = bigStr.toCharArray(); //匹配的主串
		char[] smallCharArr = smallStr.toCharArray(); //匹配的子串
		
		// Stays -1 when smallStr is longer than bigStr or no start index matches.
		int position = -1;

		// 匹配
		if(smallCharArr.length <= bigCharArr.length){
			// i steps by 1, also after a partial match, so a match that overlaps it is found. The
			// first matching start index is returned.
			for(int i = 0; i<bigCharArr.length; i++){
				if(bigCharArr[i] == smallCharArr[0]){ // 找到相同的
					if(smallCharArr.length == 1){ // 单个字符，首字符相同即找到
						return i;
					}
					// Checks the rest of smallStr from index 1 and stops early at the end of
					// bigStr; reaching the last index of smallStr means every char matched.
					for(int j = 1; j<smallCharArr.length; j++){
						if(i+j>=bigCharArr.length || smallCharArr[j] != bigCharArr[i+j]){ // 主串结束还没找到或者未找到相同的
							break;
						}else if(j == smallCharArr.length - 1){ // 找到
							Log.i(TAG, "找到包含的字符串：在第" + i +"个位置上面");
							return i;
						}
					}
				}
			}
			Log.i(TAG, "没有找到包含的字符串");
		}
		return position;
	}
	
	// KMP算法的next数组（相同字符时取next[j]优化）
	public static int[] next(char[] t){
		int[] next = new int[t.length];
		next[0] = -1;
		
		// next[i] is the length of the longest proper prefix of t that is also a suffix of
		// t[0..i-1]. It is replaced by next[j] when t[i] equals t[j], since a mismatch at i would
		// fail again at j. For "abab" the result is [-1, 0, -1, 0].
		for(int i=0, j=-1; i < t.length - 1;){
			if(j != -1 && t[i] != t[j]){
				j = next[j];
			}else{
				i++;
				j++;
				if(t[i] != t[j]){
					next[i] = j;
				}else{
					next[i] = next[j];
				}
			}
		}
		Log.i(TAG, "原字符串数组：" + Arrays.toString(t));
		Log.i(TAG, "next函数后：" + Arrays.toString(next));
		return next;
	}
	
	// KMP算法的next数组（最长相同前后缀的末尾索引）
	public static int[] next1(char[] array){
		int[] next = new int[array.length];
		next[0] = -1;
		// next[i] is the end index of the longest proper prefix that is also a suffix of
		// array[0..i], that is its length minus 1, or -1 if there is none. k falls back through
		// next until array[k+1] can extend it. For "abab" the result is [-1, -1, 0, 1].
		for(int i = 1, k=-1; i <= array.length-1; i++){
			while(k>-1 && array[k+1]!=array[i]){
				k = next[k];
			}
			if(array[k + 1] == array[i]){
				k = k + 1;
			}
			next[i] = k;
		}
		Log.i(TAG, "next1函数 原字符串数组：" + Arrays.toString(array));
		Log.i(TAG, "next1函数后：" + Arrays.toString(next));
		return next;
	}
	
}
