package com.eldara.crm.utils;

/**
 * What a detail screen hands its contact list fragment along with the record. The code calls no
 * member of it.
 */
public interface ActionCallback {
}
