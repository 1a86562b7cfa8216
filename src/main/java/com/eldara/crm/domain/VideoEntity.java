package com.eldara.crm.domain;

/**
 * 视频记录实体类
 */

public class VideoEntity {
	/**  标题 */
	public String title;
	/**
	 * 大小
	 */
	public int size;
	/**  时长 */
	public int duration;
	/**  文件路径 */
	public String filePath;
	/** 每个视频记录的唯一标识 */
	public  int ID;
}
