/*
 * Turns a string into pinyin one character at a time and keeps several derived forms: the full
 * lowercase pinyin, the first letter of each unit and one index letter. Characters in the range
 * U+4E00 to U+9FA5 are converted with pinyin4j, which is given lowercase, no tone marks and v for
 * ü, and the first reading is used; all other characters are kept as they are. For example, 张三
 * gives units zhang and san, fullPinyin zhangsan, connectChars zs and firstChar z.
 */
package com.eldara.crm.utils;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class Pinyin implements Serializable{

	private static final long serialVersionUID = 1L;
	private String rawString;
	private String firstChar;
	private String fullPinyin;
	private String connectChars;
	private ArrayList<Integer> pinyinPos;
	private ArrayList<String> pinyinUnit;

	/**
	 * Gives the same empty values that the two-argument constructor leaves for an empty string.
	 */
	public Pinyin() {
		rawString = "";
		firstChar = "";
		fullPinyin = "";
		connectChars = "";
		pinyinPos = new ArrayList<Integer>();
		pinyinUnit = new ArrayList<String>();
	}

	/**
	 * Changes the passed format object itself, so the caller's format keeps these settings
	 * afterwards; a null hanzi throws NullPointerException at the length check.
	 */
	@SuppressLint("DefaultLocale")
	public Pinyin(String hanzi, HanyuPinyinOutputFormat hanYuPinOutputFormat) {
		hanYuPinOutputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE); // 设置大小写格式
		hanYuPinOutputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE); // 设置声调格式：
		hanYuPinOutputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
		firstChar = "";
		fullPinyin = "";
		connectChars = "";
		rawString = hanzi;
		pinyinPos = new ArrayList<Integer>();
		pinyinUnit = new ArrayList<String>();

		if(hanzi.length() != 0){
			char[] srcChar = hanzi.toCharArray();
			List<String> out = new ArrayList<String>();
			for (int i = 0, len = srcChar.length; i < len; i++) {
				if (String.valueOf(srcChar[i]).matches("[^\u4e00-\u9fa5]")) {
					out.add(String.valueOf(srcChar[i]));
				}else{
					try {
						String[] tmp = PinyinHelper.toHanyuPinyinStringArray(srcChar[i], hanYuPinOutputFormat);
						// A character that pinyin4j has no reading for is kept unchanged.
						if (tmp != null && tmp.length > 0) {
							out.add(tmp[0]);
							
						}else{
							out.add(String.valueOf(srcChar[i]));
						}
						
					} catch (BadHanyuPinyinOutputFormatCombination e) {

						// On a format exception the character adds no unit at all, so the later
						// units shift down one place.
						e.printStackTrace();
					}
				}
				
			}
			int size = out.size();
			for (int i = 0; i < size; i++) {
				// Only the first unit sets firstChar, and anything but an ASCII letter there
				// becomes #; for example, 1张 gives #.
				if(firstChar.length()==0){
					firstChar += out.get(i).substring(0, 1);
					if (!firstChar.matches("[A-Za-z]")) {
						firstChar = "#";
					}
				}
				fullPinyin += out.get(i);
				// Positions are indexes into the unit list, not into rawString, and the two differ
				// after a dropped character.
				pinyinPos.add(i, Integer.valueOf(i));
				pinyinUnit.add(i, out.get(i));
				connectChars += out.get(i).substring(0, 1);
			}
			// Lowercasing turns a first letter A into a and leaves # unchanged.
			firstChar = firstChar.toLowerCase();
			fullPinyin = fullPinyin.toLowerCase();
			connectChars = connectChars.toLowerCase();
		}else{
			return;
		}
		
	}

	public String getRawString() {
		return rawString;
	}

	public void setRawString(String rawString) {
		this.rawString = rawString;
	}

	public String getFirstChar() {
		return firstChar;
	}

	public void setFirstChar(String firstChar) {
		this.firstChar = firstChar;
	}

	public String getFullPinyin() {
		return fullPinyin;
	}

	public void setFullPinyin(String fullPinyin) {
		this.fullPinyin = fullPinyin;
	}

	public String getConnectChars() {
		return connectChars;
	}

	public void setConnectChars(String connectChars) {
		this.connectChars = connectChars;
	}

	public ArrayList<Integer> getPinyinPos() {
		return pinyinPos;
	}

	public void setPinyinPos(ArrayList<Integer> pinyinPos) {
		this.pinyinPos = pinyinPos;
	}

	public ArrayList<String> getPinyinUnit() {
		return pinyinUnit;
	}

	public void setPinyinUnit(ArrayList<String> pinyinUnit) {
		this.pinyinUnit = pinyinUnit;
	}
	
}
