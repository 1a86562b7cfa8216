/*
 * Holds attached Observer objects and the last SparseArray of ContactBean it was given;
 * nodifyObservers stores the new array and then passes it to each observer in attach order.
 */
package com.eldara.crm.utils;

import android.util.SparseArray;

import com.eldara.crm.domain.ContactBean;

import java.util.ArrayList;
import java.util.List;

public class Observable {

	private List<Observer> list;
	private SparseArray<ContactBean> data;

	public Observable() {
		list = new ArrayList<Observer>();
		data = new SparseArray<ContactBean>();
	}

	public void attach(Observer observer) {
		this.list.add(observer);
		System.out.println("Attached an observer");
	}

	public SparseArray<ContactBean> getData() {
		return data;
	}

	/**
	 * Removes one matching entry, so an observer attached twice stays attached once.
	 */
	public void detach(Observer observer) {
		this.list.remove(observer);
	}

	public void nodifyObservers( SparseArray<ContactBean> data ) {
		this.data = data; //这里要把 参数data 赋值给 成员变量data
		for (Observer observer : this.list) {
			observer.update(data);
		}
	}

}
