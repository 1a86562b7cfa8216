/*
 * Plain holder for one contact row's widgets: head image, index and name texts, department text, a
 * check box and two layouts.
 */
package com.eldara.crm.domain;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ContactView {
	public ImageView headImage;
	public  TextView contactIndex;
	public TextView contactName;
	public TextView contactDepart;
	public CheckBox contackCheckBox;
	
	public LinearLayout contactLayout;
	public LinearLayout indexLayout;
}
