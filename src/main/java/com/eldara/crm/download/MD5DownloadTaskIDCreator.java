/*
 * Task ids are the MD5 string of the task URL, so equal URLs give equal ids.
 */
package com.eldara.crm.download;

import com.eldara.crm.utils.MD5Util;

/**
 * 通过MD5签名生成文件名和文件唯一索引id的实现类
 */
public class MD5DownloadTaskIDCreator implements DownloadTaskIDCreator {
    @Override
    public String createId(DownloadTask downloadTask) {
        return MD5Util.getMD5String(downloadTask.getUrl());
    }

}
