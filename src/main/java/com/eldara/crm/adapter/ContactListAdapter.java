/*
 * Backs the contact list screen with a sectioned list. Incoming contacts are copied into an
 * internal list, and a header bean is inserted before the first contact with each new sort-key
 * initial. getView draws headers as a single letter, and contact rows with an avatar, a name whose
 * search match is tinted, and a department. The type chosen at construction sets tap behaviour:
 * types 1, 2 and 4 keep a selection keyed by user id and push it to the Observable, type 5 opens a
 * schedule screen, and other types open contact details.
 */
package com.eldara.crm.adapter;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.activity.ContactlistActivity;
import com.eldara.crm.activity.ContactsDetailActivity;
import com.eldara.crm.activity.DepartActivity;
import com.eldara.crm.activity.MyScheduleActivity;
import com.eldara.crm.domain.ContactBean;
import com.eldara.crm.domain.ContactView;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.utils.Observable;
import com.eldara.crm.utils.Observer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class ContactListAdapter extends BaseAdapter implements Observer {
	public StringBuffer rememberBuffer;
	/**
	 * Selection policy for the pick types: 0 lets a tap toggle one contact in or out, and any
	 * other value replaces the whole selection with the tapped contact.
	 */
	private int isMultiple = 0;
	private DisplayImageOptions options;
	/**
	 * Serves as a set of sort-key initials that already have a header; the stored values are empty
	 * strings and only the keys matter.
	 */
	private ContentValues index;
	/**
	 * Reassigned on every getView call, so it only holds the holder of the last row drawn.
	 */
	public ContactView contactView;
	private ArrayList<ContactBean> contactList;
	private ContactBean mContact;
	private LayoutInflater mInflater;
	private ContactlistActivity mContext;
	private Observable mObservable;
	/**
	 * Keyed by the integer value of each user id. It is created only for types 1, 2 and 4 and read
	 * only under those types, or it is replaced whole by update().
	 */
	private SparseArray<ContactBean> isSelected;
	private int type;
	private CrmApplication crmApp;

	public void setIsMultiple(int isMultiple) {
		this.isMultiple = isMultiple;
	}

	public ArrayList<ContactBean> getContactList() {
		return contactList;
	}

	/**
	 * 1: In modules choose 4: In map Choose. 2: In localstorage Choose. 3:
	 * Normal.
	 * */
	public ContactListAdapter(ContactlistActivity context,
			ArrayList<ContactBean> contactList, int type, Observable observable) {

		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.contactList = new ArrayList<ContactBean>();
		this.type = type;
		mObservable = observable;
		crmApp = (CrmApplication) context.getApplication();
		if (type == 1 || type == 4 || type == 2) {
			isSelected = new SparseArray<ContactBean>();
		}
		index = new ContentValues();
		Iterator<ContactBean> itr = contactList.iterator();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar).cacheInMemory()
				.cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(20)).build();
		animateFirstListener = new AnimateFirstDisplayListener();
		// One pass builds the sections, and a header is added only when an initial is first seen,
		// so input must be grouped by initial. For contacts A, A, B the result is header A,
		// contact, contact, header B, contact: five entries. A later A after B would get no second
		// header.
		while (itr.hasNext()) {
			ContactBean eachContact = itr.next();
			if (!index.containsKey(eachContact.getSortKey().getFirstChar())) {
				eachContact.setIndex(true);
				ContactBean newContact = new ContactBean();
				newContact.setIndex(true);
				newContact.setSortKey(eachContact.getSortKey());
				this.contactList.add(newContact);
				index.put(eachContact.getSortKey().getFirstChar(), "");
			}
			// This overwrites the setIndex(true) above, so every real contact ends as a non-header
			// and only the new bean carries the header flag.
			eachContact.setIndex(false);
			this.contactList.add(eachContact);
		}

	}

	@Override
	public int getCount() {
		return contactList.size();
	}

	@Override
	public Object getItem(int position) {
		return contactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			CommonUtils.LOGV("samton", "11111111122222222");
			contactView = new ContactView();
			convertView = mInflater.inflate(R.layout.contact_item, null);
			contactView.contactLayout = (LinearLayout) convertView
					.findViewById(R.id.id_contact_layout);
			contactView.headImage = (ImageView) convertView
					.findViewById(R.id.id_contact_head);
			contactView.contactName = (TextView) convertView
					.findViewById(R.id.id_contact_name);
			contactView.contactDepart = (TextView) convertView
					.findViewById(R.id.id_department_name);
			contactView.indexLayout = (LinearLayout) convertView
					.findViewById(R.id.id_index_layout);
			contactView.contactIndex = (TextView) convertView
					.findViewById(R.id.id_contact_index);
			contactView.contackCheckBox = (CheckBox) convertView
					.findViewById(R.id.contact_check);
			convertView.setTag(contactView);
		} else {
			contactView = (ContactView) convertView.getTag();
		}
		mContact = (ContactBean) getItem(position);
		System.out.println("1111111111111"+mContact.getPersonImage());
		crmApp.getImageLoader().displayImage(mContact.getPersonImage(),contactView.headImage, options, animateFirstListener);
		// The checkbox ignores taps so that clicks reach the row layout's listener, which changes
		// the selection; the box only mirrors that selection.
		contactView.contackCheckBox.setClickable(false);
		if (type == 1 || type == 4 || type == 2) {
			contactView.contackCheckBox.setVisibility(View.VISIBLE);
			if (mContact != null && mContact.getUserId() != null) {
				if (isSelected.get(Integer.valueOf(mContact.getUserId())) != null) {
					contactView.contackCheckBox.setChecked(true);
				} else {
					contactView.contackCheckBox.setChecked(false);
				}
			}
		}

		if (mContact != null) {

			// Header rows show only the upper-cased initial and hide the contact block, and
			// contact rows do the opposite, so both parts of a recycled view are reset.
			if (mContact.isIndex()) {
				contactView.contactIndex.setText(mContact.getSortKey()
						.getFirstChar().toUpperCase());
				contactView.indexLayout.setVisibility(View.VISIBLE);
				contactView.contactLayout.setVisibility(View.GONE);
			} else {
				int displayNameLength = mContact.getUserName().length();
				// Highlighting needs match mode 1 and a non-empty range inside the name. For a
				// five-letter name with start 1 and end 3, characters 1 and 2 are tinted. An end
				// of 6, or an end equal to start, falls back to plain text.
				if (mContact.getMatchMode() == 1
						&& mContact.getMatchStart() <= displayNameLength
						&& mContact.getMatchEnd() <= displayNameLength
						&& mContact.getMatchEnd() > mContact.getMatchStart()) {
					SpannableStringBuilder style = new SpannableStringBuilder(
							mContact.getUserName());
					style.setSpan(new ForegroundColorSpan(Color.rgb(0x2C, 0x84,
							0xE7)), mContact.getMatchStart(),
							mContact.getMatchEnd(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					contactView.contactName.setText(style);
					contactView.contactDepart.setText(mContact.getDepartName());
				} else {
					contactView.contactName.setText(mContact.getUserName());
					contactView.contactDepart.setText(mContact.getDepartName());
				}

				contactView.indexLayout.setVisibility(View.GONE);
				contactView.contactLayout.setVisibility(View.VISIBLE);

				// 为联系人添加事件，主要根据不同的情况发送不同的请求
				contactView.contactLayout
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								// In pick types the user id must parse as an integer because it is
								// the selection key. The full map goes to observers after each
								// change, and this listener does not redraw the adapter itself.
								if (type == 1 || type == 4 || type == 2) {
									ContactBean contact = (ContactBean) getItem(position);
									if (isMultiple == 0) {
										if (isSelected.get(Integer
												.valueOf(contact.getUserId())) != null) {
											isSelected
													.remove(Integer
															.valueOf(contact
																	.getUserId()));
										} else {
											isSelected
													.put(Integer.valueOf(contact
															.getUserId()),
															(ContactBean) getItem(position));
										}
									} else {
										isSelected.clear();
										isSelected
												.put(Integer.valueOf(contact
														.getUserId()),
														(ContactBean) getItem(position));
									}
									mObservable.nodifyObservers(isSelected);
								} else if (type == 5) {
									// Type 5 passes the id as an int and the name to
									// MyScheduleActivity, then finishes this screen so it leaves
									// the back stack.
									Intent intent = new Intent(mContext,
											MyScheduleActivity.class);
									intent.putExtra(
											"personalUserId",
											Integer.parseInt(((ContactBean) getItem(position))
													.getUserId()));// 他人ID
									intent.putExtra(
											"personalUserName",
											((ContactBean) getItem(position))
													.getUserName());// 他人姓名
									mContext.startActivity(intent);
									mContext.finish();

								} else {
									// Every other type passes the whole bean as a Serializable
									// extra to the detail screen.
									Intent intent = new Intent(mContext,
											ContactsDetailActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("contactBean",
											(ContactBean) getItem(position));
									intent.putExtras(bundle);
									mContext.startActivity(intent);
								}

							}
						});

				if (position == 0) {
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent mIntent = new Intent(mContext,
									DepartActivity.class);
							mContext.startActivity(mIntent);
						}
					});
				}
			}
		}

		return convertView;
	}

	/**
	 * 刷新联系人列表信息
	 * 
	 * @param contactList
	 */
	public void setContactList(ArrayList<ContactBean> contactList) {
		// Rebuilds the same sections as the constructor, with a fresh set of initials so headers
		// start over. The same grouping rule applies to the input, and the selection map is left
		// untouched.
		this.contactList.clear();
		index = new ContentValues();
		Iterator<ContactBean> itr = contactList.iterator();

		while (itr.hasNext()) {
			ContactBean eachContact = itr.next();
			if (!index.containsKey(eachContact.getSortKey().getFirstChar())) {
				eachContact.setIndex(true);
				ContactBean newContact = new ContactBean();
				newContact.setIndex(true);
				newContact.setSortKey(eachContact.getSortKey());
				this.contactList.add(newContact);
				index.put(eachContact.getSortKey().getFirstChar(), "");
			}
			eachContact.setIndex(false);
			this.contactList.add(eachContact);
		}

		notifyDataSetChanged();
	}

	@Override
	public void update(SparseArray<ContactBean> data) {
		isSelected = data;
		notifyDataSetChanged();
	}

	private ImageLoadingListener animateFirstListener ;

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * The list is static and synchronized, so every adapter instance shares it and concurrent
		 * loader callbacks can add to it. It grows by one entry per distinct URI.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Loads that deliver no bitmap are skipped. A URI fades in over 500 ms only on its
			// first successful load; later loads show at once.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
