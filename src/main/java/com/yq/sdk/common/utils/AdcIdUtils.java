/*
 * Reads an ad-channel id from a block appended to the end of the app's own installed package file,
 * falling back to a manifest meta-data value. getADInfo checks that the file ends with
 * YQConstant.LOGIN_ADCHANNEL_PREFIX. It then reads a two-byte little-endian length just before
 * that prefix, and that many UTF-8 bytes before the length. getAdcId splits the result on
 * underscores and keeps the second piece.
 */
package com.yq.sdk.common.utils;

import android.content.Context;

import com.yq.sdk.common.constant.YQConstant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AdcIdUtils {

	/**
	 * 获取登录渠道号
	 * 
	 * @return
	 */
	@SuppressWarnings("static-access")
	public static String getAdcId(Context context) {
		String adchannelId;
		// 从安装包末尾读取渠道信息
		String adcInfo = AdcIdUtils.getADInfo(context);
		// 截取渠道号
		String[] split = adcInfo.split("_");
		// An empty result from getADInfo splits into one element, so it takes the meta-data path;
		// for example "abc_12_x" yields "12".
		if (split != null && split.length >= 2) {
			LogUtils.d("拆分的值：" +split[1]);
			adchannelId = split[1];
		} else {
			adchannelId = SDKDataUtils.getMetaData("adchannelId", "-1");
		}
		return adchannelId;
	}

	/***
	 * 获取当前包的渠道号
	 * 
	 * @param context
	 * @return
     */
	@SuppressWarnings("resource")
	public static String getADInfo(Context context) {

		// getPackageCodePath gives the full path of the installed APK, whose tail is read below.
		String path = context.getPackageCodePath();
		String readLog = "path:" + path + "\n";
		File applicationFile = new File(path);
		RandomAccessFile randomAccessFile = null;
		try {
			// 准备开始读取的文件
			randomAccessFile = new RandomAccessFile(applicationFile, "r");
			// 求出文件的长度，也代表着了文件内容的字节数
			long length = randomAccessFile.length();
			readLog += "字节长度：" + length + "\n";
			// 用于判断文件中是否存在自己的渠道信息的检测标识大小
			byte[] buffer = new byte[YQConstant.LOGIN_ADCHANNEL_PREFIX.length()];
			// 通过 seek()函数，将我们要读取的位置，移动到校检标识开始的位置上
			randomAccessFile.seek(length - YQConstant.LOGIN_ADCHANNEL_PREFIX.length());
			// 读取检测标识
			randomAccessFile.readFully(buffer);
			// 判断是不是有自己的渠道信息的标识
			String myMagic = new String(buffer, "UTF-8");
			readLog += "my Magic：" + myMagic + "\n";
			if (myMagic.equals(YQConstant.LOGIN_ADCHANNEL_PREFIX)) {
				// 获得渠道信息的长度
				byte[] infoLengthBytes = new byte[2];
				// Example: file length 1000 and prefix length 8 put the length bytes at 990; with
				// infoLength 20, the info starts at 970.
				randomAccessFile.seek(length - YQConstant.LOGIN_ADCHANNEL_PREFIX.length() - 2);
				randomAccessFile.readFully(infoLengthBytes);
				// Lengths from 0 to 32767 read as-is. A value with the top bit set comes back
				// negative, and the array allocation below then throws into the generic catch.
				int infoLength = bytes2Short(infoLengthBytes, 0);
				readLog += "length:" + infoLength + "\n";
				byte[] infoBytes = new byte[infoLength];
				// 准备读取渠道信息
				randomAccessFile.seek(length - YQConstant.LOGIN_ADCHANNEL_PREFIX.length() - 2 - infoLength);
				// 获取渠道信息内容
				randomAccessFile.readFully(infoBytes);
				String result = new String(infoBytes, "UTF-8");
				readLog += "other info :" + result;
				LogUtils.w(readLog);
				return result;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The file is closed on every path, including after the early return of the found
			// info.
			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached when the magic does not match or any read fails; the accumulated read log is
		// then printed as an error.
		LogUtils.e(readLog);
		return "";
	}

	/**
	 * 将两个字节按小端序转换为short
	 * 
	 * @param arrays
     * @param off
     * @return
     */

	private static short bytes2Short(byte[] arrays, int off) {
		// Example: bytes 0x14, 0x00 give 20, because the first byte is the low-order one.
		ByteBuffer buffer = ByteBuffer.allocate(2);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(arrays[off]);
		buffer.put(arrays[off + 1]);
		return buffer.getShort(0);
	}
}
