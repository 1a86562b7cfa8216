/*
 * An ArrayList of SheetBean entries declared Serializable, with no members of its own.
 */
package com.eldara.crm.utils;

import com.eldara.crm.domain.SheetBean;

import java.io.Serializable;
import java.util.ArrayList;

public class ListUtil extends ArrayList<SheetBean> implements Serializable{
	
	private static final long serialVersionUID = 1L;

}
