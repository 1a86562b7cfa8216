package com.eldara.crm.download;

/**
 * 用于创建下载任务的唯一标识，接口默认有一个基于MD5签名的实现，主要用于根据页面传递的url来生成对应的文件名和保存在数据库中的唯一标识
 * 
 * @see MD5DownloadTaskIDCreator
 */
public interface DownloadTaskIDCreator {

    /**
     * 通过页面传递的url生成唯一标识的下载任务id
     */
    public String createId(DownloadTask downloadTask);
}
