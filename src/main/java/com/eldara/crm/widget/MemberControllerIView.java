/*
 * Compound view that inflates the member controller layout into itself and turns taps on its two
 * button layouts into callbacks carrying the stored group index. Both constructors inflate and
 * wire clicks through initData, but only the callback constructor supplies a listener. setState
 * switches the distribution label between its edit and cancel texts.
 */
package com.eldara.crm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.utils.CommonUtils;

public class MemberControllerIView extends LinearLayout {
	private LinearLayout btnDistributionLayout;
	private LinearLayout btnDeleteMemberLayout;
	private TextView txtDistribution;
	private TextView txtDeleteMember;
	/**
	 * Passed back in each callback; it stays 0 with the attribute constructor until setGroupIndex
	 * is called.
	 */
	private int groupIndex;
	private int state;

	private Context mContext;

	private IMemberControllerViewCallback mListener;

	/**
	 * Only the three-argument constructor sets mListener; clicks are ignored while it is
	 * null.
	 */
	View.OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatch on the tapped view's id, since both button layouts share this one listener.
			switch (v.getId()) {
			case R.id.btnDistributionLayout:
				CommonUtils.LOGV("samton","groupIndex === "+groupIndex);
				if (mListener != null) {
					mListener.distributeAuthoriy(groupIndex);
				}
				break;
			case R.id.btnDeleteMemberLayout:
				CommonUtils.LOGV("samton","groupIndex === "+groupIndex);
				if (mListener != null) {
					mListener.deleteMember(groupIndex);
				}
				break;
			}
		}
	};

	public MemberControllerIView(Context context, int groupIndex,IMemberControllerViewCallback callBack) {
		super(context);
		mContext = context;
		this.groupIndex = groupIndex;
		this.mListener = callBack;
		initData();
	}

	public MemberControllerIView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initData();
	}

	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}

	public void setState(int state) {
		this.state = state;
		updateControllerUI();
	}

	private void initData() {
		// Inflating with this as root attaches the layout, so the lookups below search the
		// inflated children; setListener must follow these lookups or it would work on null
		// fields.
		View view = LayoutInflater.from(mContext).inflate(R.layout.member_controller_view, this);
		btnDistributionLayout = (LinearLayout) view.findViewById(R.id.btnDistributionLayout);
		btnDeleteMemberLayout = (LinearLayout) view.findViewById(R.id.btnDeleteMemberLayout);
		txtDistribution = (TextView) view.findViewById(R.id.txtDistribution);
		txtDeleteMember = (TextView) view.findViewById(R.id.txtDeleteMember);

		setListener();
	}

	private void setListener() {
		btnDistributionLayout.setOnClickListener(onClickListener);
		btnDeleteMemberLayout.setOnClickListener(onClickListener);
	}

	/**
	 * 更新控制器的状态UI.
	 */
	private void updateControllerUI() {
		// Values other than 1 or 2 leave the label as it was; only the distribution text changes,
		// never the delete text.
		if (state == 1) {
			txtDistribution.setText(mContext.getResources().getString(R.string.editAuthority));
		} else if (state == 2) {
			txtDistribution.setText(mContext.getResources().getString(R.string.editAuthority_cancel));
		}
	}

	/**
	 * 点击事件回调函数.
	 */
	public interface IMemberControllerViewCallback {
		public void distributeAuthoriy(int groupIndex);

		public void deleteMember(int groupIndex);
	}
}
